/*
 * Covers the checkpoint flow against the stub server and its cache: a category's level list, one
 * checkpoint's question screen and the purchase gate in front of it. AppTestSupport helpers log
 * users in, open a checkpoint and wait with idleUntil, while tap and star work on the game
 * fragment's views. The game test answers every question of checkpoint 4, then polls the server
 * until the pass shows. The cache tests stop the server and expect the same screens from stored
 * data.
 */
package com.drabedex.edu.module.main.ui.course;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.drabedex.edu.module.main.AppTestSupport;
import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.api.ThinkTrainApi;
import com.drabedex.edu.module.main.game.Game2Fragment;
import com.drabedex.edu.module.main.model.CategoryEntity;
import com.drabedex.edu.module.main.model.CategoryLeveEntity;
import com.drabedex.edu.module.main.model.LeveAnswerData;
import com.drabedex.edu.module.main.model.LoginCodeEntity;
import com.drabedex.edu.module.main.model.QuestionLeveEntity;
import com.drabedex.edu.module.main.navigation.PreferenceHelper;
import com.drabedex.module.common.base.RequestCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseLeveAnswerActivityTest extends AppTestSupport {
    /**
     * The four answer views in option order, so an index into a question's option list picks its
     * view.
     */
    private static final int[] OPTIONS = {R.id.iv_option41, R.id.iv_option42, R.id.iv_option43, R.id.iv_option44};

    /**
     * Finds where the first correct answer sits among the options and taps that view. For a wrong
     * tap it uses the next one: with the answer at 3, (3 + 1) % 4 gives 0, so the index stays
     * among the four views.
     */
    private static void tap(Fragment game, QuestionLeveEntity question, boolean right) {
        int answer = question.getOption().indexOf(question.getAnswer().get(0));
        game.getView().findViewById(OPTIONS[right ? answer : (answer + 1) % 4]).performClick();
    }

    /**
     * Gives the resource id the first star's drawable was made from, which tells a lit star from
     * an unlit one.
     */
    private static int star(Fragment game) {
        return shadowOf(((ImageView) game.getView().findViewById(R.id.iv_star1)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void game2PlaysToTheEndAndThePassIsSaved() throws Exception {
        final LoginCodeEntity user = login("13800000002");
        final Fragment game = openCheckpoint(4);
        assertTrue(game instanceof Game2Fragment);
        assertEquals("L1逻辑推理第4关", ((android.widget.TextView) game.getActivity().findViewById(R.id.tv_toolbar_title)).getText().toString());
        // Questions come from the fragment's own "data" argument, so the taps match whatever the
        // server sent.
        List<QuestionLeveEntity> questions = ((LeveAnswerData) game.getArguments().getSerializable("data")).getQuestion_list();

        // A wrong tap shows the wrong-answer dialog. After 1500 the same question is answered
        // right, and the first star turns yellow.
        tap(game, questions.get(0), false);
        assertEquals(R.layout.dialog_leve_answer_wrong, shownDialog(game));
        advance(1500);
        tap(game, questions.get(0), true);
        assertEquals(R.layout.dialog_leve_answer_right, shownDialog(game));
        advance(1500);
        assertEquals(R.drawable.icon_answer_sing_yellow, star(game));

        tap(game, questions.get(1), true);
        advance(1500);
        tap(game, questions.get(2), true);
        advance(1500);
        // Answering all three questions finishes the activity. The local finished flag for
        // checkpoint 4 stays unset, so the pass is checked on the server.
        idleUntil(() -> game.getActivity().isFinishing());
        assertFalse(PreferenceHelper.isGameFinishedAt(user.getUser_id(), 4));

        final List<CategoryLeveEntity>[] levels = new List[1];
        // Each attempt sends a fresh checkpoint request and advances 200. The loop ends once a
        // reply has arrived whose entry at index 3, checkpoint 4, is passed.
        idleUntil(() -> {
            ThinkTrainApi.getCheckpoints(1, user.getToken(), user.getUser_id(), new RequestCallback<List<CategoryLeveEntity>>() {
                @Override
                public void onSuccess(List<CategoryLeveEntity> list) {
                    levels[0] = list;
                }
            });
            advance(200);
            return levels[0] != null && levels[0].get(3).isIs_pass();
        });
    }

    @Test
    public void levelListShowsCheckpointsAndTheirBranches() throws Exception {
        CategoryEntity category = new CategoryEntity();
        category.setCat_id(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseLeveActivity.class).putExtra("item", category);
        final CourseLeveActivity activity = Robolectric.buildActivity(CourseLeveActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Five rows are expected; row 2 shows a lock and row 0 does not.
        idleUntil(() -> list.getChildCount() == 5);
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.iv_icon_lock).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_icon_lock).getVisibility());

        list.getChildAt(0).performClick();
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseLeveAnswerActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals(1, answer.getIntExtra("cate_id", 0));
        // The locked row sends a guest to LoginActivity and a logged-in user to VipActivity, while
        // row 3 opens the answer screen.
        list.getChildAt(2).performClick();
        assertEquals("com.drabedex.edu.module.main.ui.user.LoginActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        login("13800000003");
        list.getChildAt(2).performClick();
        assertEquals("com.drabedex.edu.module.main.ui.pay.VipActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        list.getChildAt(3).performClick();
        assertEquals(CourseLeveAnswerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With the server stopped, a new screen from the same intent must still fill five rows
        // from stored data.
        server.stop();
        final RecyclerView cached = (RecyclerView) Robolectric.buildActivity(CourseLeveActivity.class, intent).setup().get().findViewById(R.id.recyclerView);
        idleUntil(() -> cached.getChildCount() == 5);
    }

    @Test
    public void cacheServesTheCheckpointWithTheServerStopped() throws Exception {
        // The first open fills the cache, so the second one, with the server stopped, still yields
        // the game fragment.
        openCheckpoint(4).getActivity().finish();
        server.stop();
        assertTrue(openCheckpoint(4) instanceof Game2Fragment);
    }

    @Test
    public void purchaseCheckSendsAnUnpaidUserToVip() throws Exception {
        login("13800000004");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseLeveAnswerActivity.class)
                .putExtra("cate_id", 4).putExtra("type", 1);
        final CourseLeveAnswerActivity activity = Robolectric.buildActivity(CourseLeveAnswerActivity.class, intent).setup().get();
        // An unpaid user asking for cate_id 4 with type 1 gets a toast and VipActivity, and the
        // screen finishes.
        idleUntil(activity::isFinishing);
        assertEquals("请先购买VIP...", ShadowToast.getTextOfLatestToast());
        assertEquals("com.drabedex.edu.module.main.ui.pay.VipActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
