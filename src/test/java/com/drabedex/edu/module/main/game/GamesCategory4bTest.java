/*
 * Robolectric tests that sign a user in against the stub server, play one memory game to its end,
 * and then confirm the server lists the checkpoint as passed. Each test opens its checkpoint and
 * answers by tapping views, or keys of the ten-key pad chosen by index. It checks one wrong answer
 * and its dialog, then gives right answers. The fields user and game hold the state the helpers
 * share, so open must run before any other helper.
 */
package com.drabedex.edu.module.main.game;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.edu.module.main.AppTestSupport;
import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.api.ThinkTrainApi;
import com.drabedex.edu.module.main.model.CategoryLeveEntity;
import com.drabedex.edu.module.main.model.LoginCodeEntity;
import com.drabedex.edu.module.main.navigation.PreferenceHelper;
import com.drabedex.module.common.base.RequestCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The memory games of checkpoints 37, 38, 41, 42, 43 and 44, each played to its end through
 * CourseLeveAnswerActivity with the questions of stubs/data/questions.
 */
@RunWith(RobolectricTestRunner.class)
public class GamesCategory4bTest extends AppTestSupport {
    /** The keys of the ten-key pad, which read 1 to 9, then 0; the answers are their indexes. */
    private static final int[] KEYS = {R.id.tv_option81, R.id.tv_option82, R.id.tv_option83, R.id.tv_option84,
            R.id.tv_option85, R.id.tv_option86, R.id.tv_option87, R.id.tv_option88, R.id.tv_option89, R.id.tv_option90};
    /**
     * Set by open and read by passSaved for the token and user id.
     */
    private LoginCodeEntity user;
    private Fragment game;

    private void open(int checkpointId, Class<?> type) throws Exception {
        // The phone number depends on the checkpoint, so 37 gives 1380000037 and each test signs
        // in its own user.
        user = login("13800000" + checkpointId);
        game = openCheckpoint(checkpointId);
        assertTrue(type.isInstance(game));
    }

    private View view(int id) {
        return game.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void tap(int... ids) {
        for (int id : ids) {
            view(id).performClick();
        }
    }

    /**
     * Digits are indexes into KEYS, so tapKeys(2) taps the key reading 3 and tapKeys(9) the key
     * reading 0.
     */
    private void tapKeys(int... digits) {
        for (int digit : digits) {
            tap(KEYS[digit]);
        }
    }

    /** The dialog that the last tap opened; it closes 1.5 s later. */
    private void answered(int dialogLayout) {
        // The 1.5 s wait lets the dialog close, so the next tap counts.
        assertEquals(dialogLayout, shownDialog(game));
        advance(1500);
    }

    private void solvedFirst() {
        answered(R.layout.dialog_leve_answer_right);
        assertEquals(R.drawable.icon_answer_sing_yellow, shadowOf(((ImageView) view(R.id.iv_star1)).getDrawable()).getCreatedFromResId());
    }

    /** The last right answer closes the screen; the pass is kept here and on the server. */
    private void passSaved(final int checkpointId) throws Exception {
        answered(R.layout.dialog_leve_answer_right);
        idleUntil(() -> game.getActivity().isFinishing());
        // The local finished flag for this user and checkpoint is expected to read false.
        assertFalse(PreferenceHelper.isGameFinishedAt(user.getUser_id(), checkpointId));
        final boolean[] passed = new boolean[1];
        // Each poll asks the server again for the checkpoints of category 4 and advances 200 ms so
        // the answer can arrive. The loop ends once the checkpoint's entry reports is_pass.
        idleUntil(() -> {
            ThinkTrainApi.getCheckpoints(4, user.getToken(), user.getUser_id(), new RequestCallback<List<CategoryLeveEntity>>() {
                @Override
                public void onSuccess(List<CategoryLeveEntity> list) {
                    for (CategoryLeveEntity level : list) {
                        // The |= keeps a pass seen in any earlier answer from being lost.
                        passed[0] |= level.getId() == checkpointId && level.isIs_pass();
                    }
                }
            });
            advance(200);
            return passed[0];
        });
    }

    @Test
    public void game10DigitsSeenAreTappedBackInOrder() throws Exception {
        open(37, LeveAnswerFragment.class);
        assertEquals("记住这些数字", text(R.id.tv_audio_txt));
        assertEquals("3", text(R.id.tv_content81));
        assertEquals(View.GONE, view(R.id.layout_option10_txt2).getVisibility());
        // Index 2 is the key reading 3. That key keeps its text, which shows the tap was ignored.
        tapKeys(2);
        assertEquals("keys do nothing while the digits show", "3", text(KEYS[2]));

        tap(R.id.layout_option8_txt);
        assertEquals(View.VISIBLE, view(R.id.layout_option10_txt2).getVisibility());
        assertEquals("", text(R.id.tv_content81));
        // Keys reading 3 then 1 are tapped, and the second digit is wrong, so the wrong dialog
        // opens.
        tapKeys(2, 0);
        tapKeys(6, 0); // while the dialog is up: counts nothing
        answered(R.layout.dialog_leve_answer_wrong);
        // The right first digit stays in slot 1, while the wrong second one is cleared.
        assertEquals("the slot shows the digit tapped", "3", text(R.id.tv_content81));
        assertEquals("", text(R.id.tv_content83));
        assertEquals("00:02", text(R.id.tv_time));
        // Keys reading 7 then 1 complete 3, 7, 1.
        tapKeys(6, 0);
        solvedFirst();
        assertEquals("5", text(R.id.tv_content81));

        tap(R.id.fl_content);
        // Keys reading 5, 2, 8, 6 answer the second question.
        tapKeys(4, 1, 7, 5);
        passSaved(37);
    }

    @Test
    public void game11LetterSeenIsPickedAfterTheWait() throws Exception {
        open(38, LeveAnswerFragment2.class);
        assertEquals("A", text(R.id.tv_content51));
        tap(R.id.tv_option52);
        // An option tapped while the letter still shows opens no dialog.
        assertEquals(0, shownDialog(game));
        // At 9 s the letter still shows. At 10.5 s it hides and the options show.
        advance(9000);
        assertEquals(View.VISIBLE, view(R.id.layout_content8).getVisibility());
        advance(1500);
        assertEquals(View.GONE, view(R.id.layout_content8).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layout_option8_txt2).getVisibility());

        tap(R.id.tv_option51);
        answered(R.layout.dialog_leve_answer_wrong);
        assertEquals(View.VISIBLE, view(R.id.layout_option8_txt2).getVisibility());
        tap(R.id.tv_option52);
        solvedFirst();
        assertEquals("D", text(R.id.tv_content51));
        assertEquals(View.VISIBLE, view(R.id.layout_content8).getVisibility());
        assertEquals("a shorter question hides the spare letter", View.INVISIBLE, view(R.id.tv_content55).getVisibility());
        assertEquals("and the spare option", View.INVISIBLE, view(R.id.tv_option55).getVisibility());

        // The option bar tap brings up the options, and option 4 answers the second question.
        tap(R.id.layout_option8_txt, R.id.tv_option54);
        passSaved(38);
    }

    @Test
    public void game12DigitsHeardAreTappedBackInOrder() throws Exception {
        open(41, LevelAnswerFragment.class);
        assertEquals(View.VISIBLE, view(R.id.lin_sound).getVisibility());
        assertEquals(View.GONE, view(R.id.lin_content).getVisibility());
        // The sound panel shows first, and the slots appear only at 10.5 s.
        advance(9000);
        assertEquals(View.GONE, view(R.id.lin_content).getVisibility());
        advance(1500);
        assertEquals(View.VISIBLE, view(R.id.lin_content).getVisibility());
        assertEquals("", text(R.id.tv_content81));

        tapKeys(5);
        assertEquals("a key outside the answer does nothing", 0, shownDialog(game));
        // Keys reading 4 and 2 are tapped, and 2 is wrong in second place.
        tapKeys(3, 1);
        tapKeys(8, 1); // while the dialog is up: counts nothing
        answered(R.layout.dialog_leve_answer_wrong);
        tapKeys(8, 1);
        // The 4 stays from the first try, so 9 and 2 complete 4, 9, 2.
        assertEquals("the slots show the digits tapped", "492", text(R.id.tv_content81) + text(R.id.tv_content82) + text(R.id.tv_content83));
        solvedFirst();
        assertEquals(View.VISIBLE, view(R.id.lin_sound).getVisibility());

        // The next question again waits 10.5 s before keys reading 6, 1, 3, 8 answer it.
        advance(10500);
        tapKeys(5, 0, 2, 7);
        passSaved(41);
    }

    @Test
    public void game13LongerSequenceIsTappedBackInOrder() throws Exception {
        open(42, LevelAnswerFragment2.class);
        assertEquals("记住这一串数字", text(R.id.tv_audio_txt));
        assertEquals("7", text(R.id.tv_content85));
        tap(R.id.fl_content);
        assertEquals(View.VISIBLE, view(R.id.layout_option10_txt2).getVisibility());

        // The key reading 4 is wrong as the first digit, so the dialog opens at once.
        tapKeys(3);
        tapKeys(7, 2, 4, 9, 6, 1); // while the dialog is up: counts nothing
        answered(R.layout.dialog_leve_answer_wrong);
        // Keys reading 8, 3, 5, 0, 7, 2 fill the six slots.
        tapKeys(7, 2, 4, 9, 6, 1);
        assertEquals("the slots show the digits tapped", "835072", text(R.id.tv_content81) + text(R.id.tv_content82)
                + text(R.id.tv_content83) + text(R.id.tv_content84) + text(R.id.tv_content85) + text(R.id.tv_content86));
        solvedFirst();
        assertEquals("2", text(R.id.tv_content81));
        assertEquals("a shorter question hides the spare slot", View.INVISIBLE, view(R.id.tv_content86).getVisibility());

        tap(R.id.layout_option8_txt);
        // The shorter second question takes five keys, reading 2, 9, 4, 6, 1.
        tapKeys(1, 8, 3, 5, 0);
        passSaved(42);
    }

    @Test
    public void game14PictureSeenIsPickedFromFour() throws Exception {
        open(43, LeveAnswerFragment3.class);
        assertEquals(View.VISIBLE, view(R.id.iv_content).getVisibility());
        assertEquals(View.GONE, view(R.id.layout_option4).getVisibility());
        assertEquals("仔细看,记住这张图片", text(R.id.tv_audio_txt));
        // Tapping the picture brings up four options and the second prompt.
        tap(R.id.iv_content);
        assertEquals(View.VISIBLE, view(R.id.layout_option4).getVisibility());
        assertEquals("刚才看到的是哪一张?", text(R.id.tv_audio_txt2));

        tap(R.id.iv_option41);
        answered(R.layout.dialog_leve_answer_wrong);
        tap(R.id.iv_option42);
        solvedFirst();
        assertEquals(View.VISIBLE, view(R.id.iv_content).getVisibility());

        // The option bar tap, then option 1, answer the second question.
        tap(R.id.layout_option4_txt, R.id.iv_option41);
        passSaved(43);
    }

    @Test
    public void game15PictureSeenIsPickedFromSixAfterTheWait() throws Exception {
        open(44, Game15Fragment.class);
        // The options are hidden at 19 s and shown at 20.5 s, when the picture hides.
        advance(19000);
        assertEquals(View.GONE, view(R.id.layout_option4).getVisibility());
        advance(1500);
        assertEquals(View.VISIBLE, view(R.id.layout_option4).getVisibility());
        assertEquals(View.GONE, view(R.id.iv_content).getVisibility());

        // Option 6 is wrong and option 5 is right.
        tap(R.id.iv_option66);
        answered(R.layout.dialog_leve_answer_wrong);
        tap(R.id.iv_option65);
        solvedFirst();

        // The picture tap, then option 1, answer the second question.
        tap(R.id.iv_content, R.id.iv_option61);
        passSaved(44);
    }
}
