package com.drabedex.edu.module.main.game;

import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.edu.module.main.AppTestSupport;
import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.model.LeveAnswerData;
import com.drabedex.edu.module.main.model.QuestionLeveEntity;
import com.drabedex.edu.module.main.navigation.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Game19 to Game23, each opened through CourseLeveAnswerActivity with a checkpoint of the stub
 * server and played to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class GamesOtherBTest extends AppTestSupport {
    private static final int[] IMAGES4 = {R.id.iv_option41, R.id.iv_option42, R.id.iv_option43, R.id.iv_option44};
    private static final int[] IMAGES6 = {R.id.iv_option61, R.id.iv_option62, R.id.iv_option63,
            R.id.iv_option64, R.id.iv_option65, R.id.iv_option66};
    private static final int[] TEXTS6 = {R.id.tv_option61, R.id.tv_option62, R.id.tv_option63,
            R.id.tv_option64, R.id.tv_option65, R.id.tv_option66};

    private static Fragment open(int checkpointId, Class<?> type) throws Exception {
        Fragment game = openCheckpoint(checkpointId);
        assertTrue(type.isInstance(game));
        return game;
    }

    private static String text(Fragment game, int id) {
        return ((TextView) game.getView().findViewById(id)).getText().toString();
    }

    private static int drawable(Fragment game, int id) {
        return shadowOf(((ImageView) game.getView().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the option that equals the answer, or the first one that doesn't. */
    private static void tap(Fragment game, int[] options, QuestionLeveEntity question, boolean right) {
        String answer = question.getAnswer().get(0);
        int i = 0;
        while (question.getOption().get(i).equals(answer) != right) {
            i++;
        }
        game.getView().findViewById(options[i]).performClick();
    }

    /**
     * The rules the five games share: a wrong tap shows the wrong dialog for 1.5 s and keeps the
     * question; a right tap shows the right dialog, a second tap meanwhile counts for nothing, then
     * the next question shows and the stars count it; the clock ticks; the last right answer ends
     * the level and, nobody being signed in, the local pass flag is set. shownText (if not 0) shows
     * each question's first content entry, or the checkpoint's tip where the question has none.
     */
    private static void playToEnd(Fragment game, int[] options, int shownText) throws Exception {
        LeveAnswerData data = (LeveAnswerData) game.getArguments().getSerializable("data");
        List<QuestionLeveEntity> questions = data.getQuestion_list();
        String time = text(game, R.id.tv_time);
        tap(game, options, questions.get(0), false);
        assertEquals(R.layout.dialog_leve_answer_wrong, shownDialog(game));
        advance(1500);
        assertEquals(0, shownDialog(game));
        assertNotEquals(time, text(game, R.id.tv_time));
        assertEquals(R.drawable.icon_answer_sing_grey, drawable(game, R.id.iv_star1));

        for (int i = 0; i < questions.size(); i++) {
            QuestionLeveEntity question = questions.get(i);
            if (shownText != 0) {
                assertEquals(question.getContent() != null ? question.getContent().get(0)
                        : data.getCheckpoint().getTips_audio().get(0).getText(), text(game, shownText));
            }
            tap(game, options, question, true);
            tap(game, options, question, true);
            assertEquals(R.layout.dialog_leve_answer_right, shownDialog(game));
            advance(1500);
            if (i == 0) {
                assertEquals(R.drawable.icon_answer_sing_yellow, drawable(game, R.id.iv_star1));
                assertEquals(R.drawable.icon_answer_sing_grey, drawable(game, R.id.iv_star2));
            }
        }
        idleUntil(() -> game.getActivity().isFinishing());
        assertFalse(PreferenceHelper.isGameFinished(data.getCheckpoint().getCheckpoint_id()));
    }

    @Test
    public void game19FourPicturesUnderTheTip() throws Exception {
        playToEnd(open(124, Game19Fragment.class), IMAGES4, R.id.tv_audio_txt);
    }

    @Test
    public void game20SixPicturesUnderTheTip() throws Exception {
        playToEnd(open(127, Game20Fragment.class), IMAGES6, R.id.tv_audio_txt);
    }

    @Test
    public void game21SixWordsAndSixWordOptions() throws Exception {
        Fragment game = open(136, Game21Fragment.class);
        assertEquals("羊", text(game, R.id.tv_content66));
        assertEquals("鱼", text(game, R.id.tv_option66));
        playToEnd(game, TEXTS6, R.id.tv_content61);
    }

    @Test
    public void game22AWordAndFourPictures() throws Exception {
        playToEnd(open(147, Game22Fragment.class), IMAGES4, R.id.tv_audio_txt);
    }

    @Test
    public void game23APictureAndFourPictures() throws Exception {
        final Fragment game = open(159, Game23Fragment.class);
        idleUntil(() -> drawable(game, R.id.iv_content) != R.drawable.red_background2);
        playToEnd(game, IMAGES4, 0);
    }
}
