/*
 * Tests the category screen, whose outer list has one row per group and whose rows each hold an
 * inner grid of tiles. open waits until the first row exists, and tapCategory reaches into the
 * first group's grid. The tests check group titles from server and cache, where tiles lead guests
 * and logged-in users, the group index given to a listener and the redirect on a stale token.
 */
package com.drabedex.edu.module.main.ui.course;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.drabedex.edu.module.main.AppTestSupport;
import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.adapter.CategoryGroupAdapter;
import com.drabedex.edu.module.main.model.CategoryEntity;
import com.drabedex.edu.module.main.ui.pay.VipActivity;
import com.drabedex.edu.module.main.ui.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseListActivityTest extends AppTestSupport {

    /**
     * Groups arrive asynchronously from the server or the cache, so the wait ends at the first
     * laid-out row.
     */
    private CourseListActivity open() throws Exception {
        final CourseListActivity activity = Robolectric.buildActivity(CourseListActivity.class).setup().get();
        idleUntil(() -> list(activity).getChildCount() > 0);
        return activity;
    }

    private static RecyclerView list(CourseListActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    /** The category tile at the given place of the first group. */
    private static void tapCategory(CourseListActivity activity, int index) {
        // index counts the grid's child views, so that tile must already be laid out.
        RecyclerView grid = (RecyclerView) list(activity).getChildAt(0).findViewById(R.id.recycler);
        grid.getChildAt(index).performClick();
    }

    @Test
    public void showsServerGroupsThenTheCacheWithoutARequest() throws Exception {
        CourseListActivity activity = open();
        assertEquals("逻辑推理", ((TextView) list(activity).getChildAt(0).findViewById(R.id.tv_dy)).getText().toString());

        // Stopping the server shows the second screen is filled from what the first one stored.
        server.stop();
        CourseListActivity again = open();
        assertEquals("逻辑推理", ((TextView) list(again).getChildAt(0).findViewById(R.id.tv_dy)).getText().toString());
    }

    @Test
    public void freeCategoryOpensItsLevelsLockedOneAsksForLoginThenVip() throws Exception {
        CourseListActivity activity = open();
        tapCategory(activity, 0);
        Intent levels = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseLeveActivity.class.getName(), levels.getComponent().getClassName());
        assertEquals(1, ((CategoryEntity) levels.getSerializableExtra("item")).getCat_id());

        // Tile 3 sends a guest to LoginActivity, and after login the same tile sends the user to
        // VipActivity.
        tapCategory(activity, 3);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        login("13800000001");
        tapCategory(activity, 3);
        assertEquals(VipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTileTellsItsListenerTheGroupItStandsIn() throws Exception {
        CourseListActivity activity = open();
        // One-element array so the lambda can record the position; -1 would show the listener
        // never fired.
        final int[] group = {-1};
        ((CategoryGroupAdapter) list(activity).getAdapter()).setItemClickListener(
                (groupPosition, groupItem, subItem) -> group[0] = groupPosition);
        ((RecyclerView) list(activity).getChildAt(1).findViewById(R.id.recycler)).getChildAt(0).performClick();
        // The tapped tile is the first of the second row, so the 1 is its group position, not its
        // own index 0.
        assertEquals(1, group[0]);
    }

    @Test
    public void staleTokenSendsTheUserToLogin() throws Exception {
        staleLogin();
        final CourseListActivity activity = Robolectric.buildActivity(CourseListActivity.class).setup().get();
        // With a stale token the screen finishes, opens LoginActivity and shows no rows.
        idleUntil(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list(activity).getChildCount() == 0);
    }
}
