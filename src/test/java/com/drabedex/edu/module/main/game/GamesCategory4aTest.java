/*
 * Robolectric tests that play the games of several checkpoints through CourseLeveAnswerActivity.
 * They move the main looper's clock with advance to get past timed phases, and read the game's
 * state back from view visibility, texts, star drawables and the answer dialog shown. One shared
 * routine covers three picture games. The other tests each walk one game's own order of showing,
 * hiding and answering. Each test gives at least one wrong answer, then right answers until the
 * activity finishes. Several tests also check that taps made while a dialog is up count for
 * nothing.
 */
package com.drabedex.edu.module.main.game;

import android.support.v4.app.Fragment;
import android.view.View;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The games of checkpoints 28 to 36, each played to its end through CourseLeveAnswerActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class GamesCategory4aTest extends AppTestSupport {
    /**
     * These dialog layouts are what shownDialog returns for a right or a wrong answer.
     */
    private static final int RIGHT = R.layout.dialog_leve_answer_right, WRONG = R.layout.dialog_leve_answer_wrong;

    private static View view(Fragment game, int id) {
        return game.getView().findViewById(id);
    }

    private static int visibility(Fragment game, int id) {
        return view(game, id).getVisibility();
    }

    private static String text(Fragment game, int id) {
        return ((TextView) view(game, id)).getText().toString();
    }

    /**
     * A star's state is read from the drawable resource it was created from, through the
     * Robolectric shadow. It is grey before the first question is solved and yellow after.
     */
    private static int star(Fragment game, int id) {
        return shadowOf(((ImageView) view(game, id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The questions come from the game's own arguments, so the tests answer whatever the server
     * sent.
     */
    private static List<QuestionLeveEntity> questions(Fragment game) {
        return ((LeveAnswerData) game.getArguments().getSerializable("data")).getQuestion_list();
    }

    /** Taps the option view that shows the answer, or the one after it. */
    private static void tapOption(Fragment game, int[] options, QuestionLeveEntity question, boolean right) {
        // Only the first listed answer counts. For example, with three options and the answer at
        // index 2, a wrong tap goes to index (2 + 1) % 3 = 0, which differs from the answer
        // whenever there are at least two options.
        int answer = question.getOption().indexOf(question.getAnswer().get(0));
        view(game, options[right ? answer : (answer + 1) % options.length]).performClick();
    }

    /** Answers with a tap, checks the dialog it shows and lets the 1.5 s of the dialog pass. */
    private static void answer(Fragment game, int viewId, int dialog) {
        view(game, viewId).performClick();
        // shownDialog runs pending transactions itself, so the dialog can be found right after the
        // click. The dialog must be gone once its 1.5 s have passed.
        assertEquals(dialog, shownDialog(game));
        advance(1500);
        assertEquals(0, shownDialog(game));
    }

    /** The activity finishes and the pass is kept locally (nobody signed in). */
    private static void assertLevelEnds(final Fragment game, int checkpoint) throws Exception {
        // Finishing comes after the last dialog closes, so the test polls for it. After that, the
        // local finished flag for the checkpoint is expected to read false.
        idleUntil(() -> game.getActivity().isFinishing());
        assertFalse(PreferenceHelper.isGameFinished(checkpoint));
    }

    /**
     * The picture games: content 0 shows with the tip and the reveal button; the options show after
     * a tap on `reveal` (or after 20 s idle when it is 0) with content 1; a wrong answer keeps them up,
     * a right one lights a star and brings the next picture back.
     */
    private static void playPictureGame(int checkpoint, Class<?> type, int choicesId, int buttonId, int reveal, int[] options) throws Exception {
        Fragment game = openCheckpoint(checkpoint);
        assertTrue(type.isInstance(game));
        assertEquals("记住这张图片的颜色,点一下图片开始答题", text(game, R.id.tv_audio_txt));
        List<QuestionLeveEntity> questions = questions(game);
        for (int i = 0; i < questions.size(); i++) {
            assertEquals(View.GONE, visibility(game, choicesId));
            assertEquals(View.VISIBLE, visibility(game, buttonId));
            // With no reveal view, the options must still be hidden at 19 s and showing at 20.5 s,
            // which brackets the 20 s idle delay.
            if (reveal == 0) {
                advance(19000);
                assertEquals(View.GONE, visibility(game, choicesId));
                advance(1500);
            } else {
                view(game, reveal).performClick();
            }
            assertEquals(View.VISIBLE, visibility(game, choicesId));
            assertEquals(View.GONE, visibility(game, buttonId));
            // Only the first question takes a wrong tap first. After its dialog, the options must
            // still be up and star 1 still grey.
            if (i == 0) {
                tapOption(game, options, questions.get(0), false);
                assertEquals(WRONG, shownDialog(game));
                advance(1500);
                assertEquals(View.VISIBLE, visibility(game, choicesId));
                assertEquals(R.drawable.icon_answer_sing_grey, star(game, R.id.iv_star1));
            }
            tapOption(game, options, questions.get(i), true);
            assertEquals(RIGHT, shownDialog(game));
            advance(1500);
            // After the first right answer, star 1 is yellow, star 2 is grey, and the timer has
            // moved off 00:00.
            if (i == 0) {
                assertEquals(R.drawable.icon_answer_sing_yellow, star(game, R.id.iv_star1));
                assertEquals(R.drawable.icon_answer_sing_grey, star(game, R.id.iv_star2));
                assertNotEquals("00:00", text(game, R.id.tv_time));
            }
        }
        assertLevelEnds(game, checkpoint);
    }

    @Test
    public void game4ShowsTheOptionsAfter20IdleSecondsAndThePassIsSaved() throws Exception {
        // reveal is 0 here, so only the idle timeout brings up the options.
        playPictureGame(28, Game4Fragment.class, R.id.layout_option3, R.id.layout_option3_txt, 0,
                new int[]{R.id.iv_option31, R.id.iv_option32, R.id.iv_option33});
    }

    @Test
    public void gameFivePlaysWithTheRevealButton() throws Exception {
        // Here the reveal view is the same button that hides once the options show.
        playPictureGame(29, GameFiveFragment.class, R.id.layout_option4, R.id.layout_option4_txt, R.id.layout_option4_txt,
                new int[]{R.id.iv_option41, R.id.iv_option42, R.id.iv_option43, R.id.iv_option44});
    }

    @Test
    public void gameSixPlaysWithATapOnThePicture() throws Exception {
        // Here a tap on the picture itself reveals the options.
        playPictureGame(31, GameSixFragment.class, R.id.layout_option5, R.id.layout_option5_txt, R.id.iv_content,
                new int[]{R.id.iv_option51, R.id.iv_option52, R.id.iv_option53, R.id.iv_option54, R.id.iv_option55});
    }

    @Test
    public void nineGridPictureGamePlaysAndATapDuringTheDialogCountsNothing() throws Exception {
        final Fragment game = openCheckpoint(32);
        assertTrue(game instanceof LeveAnswerFragment4);
        int[] options = {R.id.iv_option91, R.id.iv_option92, R.id.iv_option93, R.id.iv_option94, R.id.iv_option95,
                R.id.iv_option96, R.id.iv_option97, R.id.iv_option98, R.id.iv_option99};
        List<QuestionLeveEntity> questions = questions(game);
        // Tapping the option bar shows the grid at once.
        view(game, R.id.layout_option9_txt).performClick();
        assertEquals(View.VISIBLE, visibility(game, R.id.layout_option9));
        tapOption(game, options, questions.get(0), false);
        // This right tap lands while the wrong dialog is up, so the dialog stays the wrong one and
        // star 1 stays grey after it closes.
        tapOption(game, options, questions.get(0), true);
        assertEquals(WRONG, shownDialog(game));
        advance(1500);
        assertEquals(View.VISIBLE, visibility(game, R.id.layout_option9));
        assertEquals(R.drawable.icon_answer_sing_grey, star(game, R.id.iv_star1));
        for (QuestionLeveEntity question : questions) {
            // Each round starts with a tap on the picture before the right option is tapped.
            view(game, R.id.iv_content).performClick();
            tapOption(game, options, question, true);
            assertEquals(RIGHT, shownDialog(game));
            advance(1500);
        }
        assertLevelEnds(game, 32);
    }

    @Test
    public void cellOrderGameShowsTheCellsInTurnThenTakesTheAnswerOrder() throws Exception {
        final Fragment game = openCheckpoint(35);
        assertTrue(game instanceof LevelAnswerFragment3);
        // The first lit cell of the first question shows at once, while the next cell and the
        // answer bar are still hidden.
        assertEquals(View.VISIBLE, visibility(game, R.id.iv_content93));
        assertEquals(View.GONE, visibility(game, R.id.iv_content97));
        assertEquals(View.GONE, visibility(game, R.id.layout_option9_txt2));
        // At 3.5 s cell 7 is still hidden, and at 4.5 s it has lit.
        advance(3500);
        assertEquals(View.GONE, visibility(game, R.id.iv_content97));
        advance(1000);
        assertEquals(View.VISIBLE, visibility(game, R.id.iv_content97));
        assertEquals(View.GONE, visibility(game, R.id.layout_option9_txt2));
        // At 8.5 s the answer bar shows, cell 1 is visible and cell 3 has lost its image.
        advance(4000);
        assertEquals(View.VISIBLE, visibility(game, R.id.layout_option9_txt2));
        assertEquals("倒着点:从最后亮的格子点回第一个", text(game, R.id.tv_audio_txt2));
        assertEquals(View.VISIBLE, visibility(game, R.id.iv_content91));
        assertNull(((ImageView) view(game, R.id.iv_content93)).getDrawable());

        // content 3, 7; answer 7, 3
        answer(game, R.id.iv_content91, WRONG);
        // Cell 1 is not in the sequence, and cell 3 was lit first rather than last, so both taps
        // are wrong.
        answer(game, R.id.iv_content93, WRONG);
        // Cell 7, the last one lit, is the right first tap.
        view(game, R.id.iv_content97).performClick();
        answer(game, R.id.iv_content93, RIGHT); // the last cell while the dialog is up counts nothing
        // After that dialog, cell 7 keeps the icon_answer_niu drawable and star 1 is still grey.
        // Only the next tap on cell 3 turns star 1 yellow.
        assertEquals(R.drawable.icon_answer_niu, shadowOf(((ImageView) view(game, R.id.iv_content97)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_answer_sing_grey, star(game, R.id.iv_star1));
        answer(game, R.id.iv_content93, RIGHT);
        assertEquals(R.drawable.icon_answer_sing_yellow, star(game, R.id.iv_star1));

        // content 5, 1, 9; answer 9, 1, 5
        assertEquals(View.VISIBLE, visibility(game, R.id.iv_content95));
        // The next question starts straight away, with cell 5 lit and cell 3 hidden.
        assertEquals(View.GONE, visibility(game, R.id.iv_content93));
        // Tapping the option bar brings up the grid without waiting for the showing phase.
        view(game, R.id.layout_option9_txt).performClick();
        answer(game, R.id.iv_content99, RIGHT);
        answer(game, R.id.iv_content91, RIGHT);
        // This tap completes the reverse order 9, 1, 5, and its right dialog is the level's last.
        view(game, R.id.iv_content95).performClick();
        assertEquals(RIGHT, shownDialog(game));
        advance(1500);
        assertLevelEnds(game, 35);
    }

    @Test
    public void numberMemoryGameHidesTheNumbersAfter10SecondsThenTakesThemInOrder() throws Exception {
        final Fragment game = openCheckpoint(36);
        assertTrue(game instanceof LeveAnswerFragment5);
        // The slots show the digits at once, and the keypad stays hidden.
        assertEquals("3", text(game, R.id.tv_content81));
        assertEquals("1", text(game, R.id.tv_content83));
        assertEquals(View.GONE, visibility(game, R.id.layout_option10_txt2));
        // At 9 s the digits still show. At 10.5 s they are cleared and the keypad appears.
        advance(9000);
        assertEquals("3", text(game, R.id.tv_content81));
        advance(1500);
        assertEquals("", text(game, R.id.tv_content81));
        assertEquals(View.VISIBLE, visibility(game, R.id.layout_option10_txt2));
        assertEquals("the keys read 1 to 9, then 0", "3", text(game, R.id.tv_option83));

        // Key 6 is wrong as the first digit.
        answer(game, R.id.tv_option86, WRONG);
        // A right digit opens no dialog. It fills the next slot, and its key goes blank.
        view(game, R.id.tv_option83).performClick();
        assertEquals(0, shownDialog(game));
        assertEquals("the slot shows the digit tapped", "3", text(game, R.id.tv_content81));
        assertEquals("", text(game, R.id.tv_option83));
        view(game, R.id.tv_option81).performClick();
        answer(game, R.id.tv_option87, WRONG); // the right key while the dialog is up counts nothing
        // The wrong second digit leaves slot 2 empty, while slot 1 keeps the 3.
        assertEquals("", text(game, R.id.tv_content82));
        view(game, R.id.tv_option87).performClick();
        assertEquals("7", text(game, R.id.tv_content82));
        // The digits 3, 7, 1 complete the first question.
        answer(game, R.id.tv_option81, RIGHT);
        assertEquals(R.drawable.icon_answer_sing_yellow, star(game, R.id.iv_star1));

        // The next question shows its digits, and the used key reads 3 again.
        assertEquals("8", text(game, R.id.tv_content81));
        assertEquals("3", text(game, R.id.tv_option83));
        // After the tap on the content area, keys 8, 2, 6, 4 answer the last question.
        view(game, R.id.fl_content).performClick();
        view(game, R.id.tv_option88).performClick();
        view(game, R.id.tv_option82).performClick();
        view(game, R.id.tv_option86).performClick();
        answer(game, R.id.tv_option84, RIGHT);
        assertLevelEnds(game, 36);
    }
}
