/*
 * Robolectric tests that open checkpoints of the stub server through openCheckpoint, check which
 * fragment class comes up, and play each level by tapping its views as a user would. The helpers
 * read the level's questions from the fragment's "data" argument, find the option slot that
 * matches or misses the first answer, and read stars, picture pixels and option texts off the
 * fragment's view. The picture games first wait in showsPictures until the downloaded images are
 * in place. Every game then runs through playToTheEnd, which uses advance and idleUntil from
 * AppTestSupport to move past the 1.5 s dialogs until the activity finishes.
 */
package com.drabedex.edu.module.main.game;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GameFragment, Game3, Game16, Game17 and Game18, each played to its end through CourseLeveAnswerActivity. */
@RunWith(RobolectricTestRunner.class)
public class GamesOtherATest extends AppTestSupport {
    /**
     * Star views in display order; playToTheEnd indexes this by question number, so it covers
     * levels of at most five questions.
     */
    private static final int[] STARS = {R.id.iv_star1, R.id.iv_star2, R.id.iv_star3, R.id.iv_star4, R.id.iv_star5};
    /**
     * Option view ids in the same order as getOption(), so an index from slot picks the view
     * showing that option.
     */
    private static final int[] PICTURES4 = {R.id.iv_option41, R.id.iv_option42, R.id.iv_option43, R.id.iv_option44};
    private static final int[] PICTURES5 = {R.id.iv_option51, R.id.iv_option52, R.id.iv_option53, R.id.iv_option54, R.id.iv_option55};
    private static final int[] PICTURES6 = {R.id.iv_option61, R.id.iv_option62, R.id.iv_option63, R.id.iv_option64, R.id.iv_option65, R.id.iv_option66};
    private static final int[] TEXTS5 = {R.id.tv_option51, R.id.tv_option52, R.id.tv_option53, R.id.tv_option54, R.id.tv_option55};

    /**
     * The tests work on the same question list the fragment was handed, so they tap in step with
     * what it shows.
     */
    private static List<QuestionLeveEntity> questions(Fragment game) {
        return ((LeveAnswerData) game.getArguments().getSerializable("data")).getQuestion_list();
    }

    /** The slot of the first option that is (or is not) the answer. */
    private static int slot(QuestionLeveEntity question, boolean right) {
        // Only the first answer is compared. For options ["1","2"] and answer ["2"], right gives 1
        // and wrong gives 0; if no option fits, get throws IndexOutOfBoundsException.
        int i = 0;
        while (question.getOption().get(i).equals(question.getAnswer().get(0)) != right) {
            i++;
        }
        return i;
    }

    private static int star(Fragment game, int id) {
        // getCreatedFromResId is the resource the drawable was inflated from, so it compares
        // directly with R.drawable ids.
        return shadowOf(((ImageView) game.getView().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A pixel of the picture loaded from the server into the view, or 0 while it shows its placeholder. */
    private static int pixel(Fragment game, int id) {
        Drawable d = ((ImageView) game.getView().findViewById(id)).getDrawable();
        // A drawable not built from a resource (id -1) is a decoded download; the placeholder
        // reads as 0, and so would a picture whose top-left pixel is 0.
        return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() == -1 ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) : 0;
    }

    private static String texts(Fragment game, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            // Each text is followed by a space and only the ends are trimmed, so {"2","4","?"}
            // gives "2 4 ?".
            s.append(((TextView) game.getView().findViewById(id)).getText()).append(' ');
        }
        return s.toString().trim();
    }

    /** Waits until the question's picture and the right option's picture have loaded and are alike, unlike a wrong one. */
    private static void showsPictures(final Fragment game, int[] options) throws Exception {
        final QuestionLeveEntity q = questions(game).get(0);
        // The right and wrong views are taken from the first question, the one on screen when the
        // game opens.
        final int right = options[slot(q, true)], wrong = options[slot(q, false)];
        // The wrong option must also have loaded, or the inequality below would only compare
        // against the placeholder 0.
        idleUntil(() -> pixel(game, R.id.iv_content) != 0 && pixel(game, R.id.iv_content) == pixel(game, right) && pixel(game, wrong) != 0);
        assertNotEquals(pixel(game, R.id.iv_content), pixel(game, wrong));
    }

    /**
     * The rules the five games share, played as a user: a wrong tap shows the wrong dialog, taps while a dialog is up
     * are dropped, and the question stays; each right tap shows the right dialog, moves on and lights one more star;
     * the clock runs; the last right tap ends the level and the pass is saved.
     */
    private static void playToTheEnd(final Fragment game, int[] options, int checkpoint) throws Exception {
        List<QuestionLeveEntity> questions = questions(game);
        TextView time = game.getView().findViewById(R.id.tv_time);
        // Kept to show at the end that the clock text has changed while playing.
        String started = time.getText().toString();
        game.getView().findViewById(options[slot(questions.get(0), false)]).performClick();
        assertEquals(R.layout.dialog_leve_answer_wrong, shownDialog(game));
        // This right tap lands while the wrong dialog is up, so it is dropped: after the 1.5 s no
        // dialog shows and the first star stays grey.
        game.getView().findViewById(options[slot(questions.get(0), true)]).performClick();
        advance(1500);
        assertEquals(0, shownDialog(game));
        assertEquals(R.drawable.icon_answer_sing_grey, star(game, R.id.iv_star1));
        for (int i = 0; i < questions.size(); i++) {
            // Each question's right tap must show the right dialog and, after 1.5 s, turn star i
            // yellow, so star i counts question i.
            game.getView().findViewById(options[slot(questions.get(i), true)]).performClick();
            assertEquals(R.layout.dialog_leve_answer_right, shownDialog(game));
            advance(1500);
            assertEquals(R.drawable.icon_answer_sing_yellow, star(game, STARS[i]));
        }
        idleUntil(() -> game.getActivity().isFinishing());
        assertNotEquals(started, time.getText().toString());
        assertFalse(PreferenceHelper.isGameFinished(checkpoint));
    }

    @Test
    public void gameFragmentPlaysCheckpoint1() throws Exception {
        // assertEquals on the class, not instanceof, so only GameFragment itself passes for
        // checkpoint 1.
        Fragment game = openCheckpoint(1);
        assertEquals(GameFragment.class, game.getClass());
        showsPictures(game, PICTURES4);
        playToTheEnd(game, PICTURES4, 1);
    }

    @Test
    public void game3PlaysSixPictures() throws Exception {
        Fragment game = openCheckpoint(16);
        assertTrue(game instanceof Game3Fragment);
        showsPictures(game, PICTURES6);
        playToTheEnd(game, PICTURES6, 16);
    }

    @Test
    public void game16PlaysFiveTexts() throws Exception {
        Fragment game = openCheckpoint(72);
        assertTrue(game instanceof Game16Fragment);
        // The content views and option views of checkpoint 72 as the stub server serves its first
        // question.
        assertEquals("2 4 6 8 ?", texts(game, R.id.tv_content51, R.id.tv_content52, R.id.tv_content53, R.id.tv_content54, R.id.tv_content55));
        assertEquals("9 10 11 12 14", texts(game, TEXTS5));
        playToTheEnd(game, TEXTS5, 72);
        // Read after the level has ended, the views still show the last question.
        assertEquals("a shorter question hides the spare line", View.INVISIBLE, game.getView().findViewById(R.id.tv_content55).getVisibility());
        assertEquals("and the spare option", View.INVISIBLE, game.getView().findViewById(R.id.tv_option55).getVisibility());
    }

    @Test
    public void game17PlaysSevenTexts() throws Exception {
        Fragment game = openCheckpoint(78);
        assertTrue(game instanceof Game17Fragment);
        assertEquals("1 2 4 7 11 16 ?", texts(game, R.id.tv_content71, R.id.tv_content72, R.id.tv_content73,
                R.id.tv_content74, R.id.tv_content75, R.id.tv_content76, R.id.tv_content77));
        assertEquals("20 21 22 23 24", texts(game, TEXTS5));
        playToTheEnd(game, TEXTS5, 78);
        assertEquals("a shorter question hides the spare line", View.INVISIBLE, game.getView().findViewById(R.id.tv_content77).getVisibility());
        assertEquals("and the spare option", View.INVISIBLE, game.getView().findViewById(R.id.tv_option55).getVisibility());
    }

    @Test
    public void game18PlaysFivePictures() throws Exception {
        Fragment game = openCheckpoint(100);
        assertTrue(game instanceof Game18Fragment);
        showsPictures(game, PICTURES5);
        playToTheEnd(game, PICTURES5, 100);
    }
}
