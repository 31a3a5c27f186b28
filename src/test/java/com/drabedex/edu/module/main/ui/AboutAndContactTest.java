/*
 * Two activity tests. AboutActivity sizes its background to the screen width at a height of width
 * × 3234 / 1125, and its start button opens CourseListActivity and finishes.
 * ContactCustomerActivity's copy button puts the support id on the clipboard and shows a toast.
 */
package com.drabedex.edu.module.main.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.ViewGroup;

import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.ui.course.CourseListActivity;
import com.drabedex.module.common.utils.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutAndContactTest {

    @Test
    public void aboutFitsItsBackgroundAndStartsTheCourses() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ViewGroup.LayoutParams bg = activity.findViewById(R.id.iv_bg).getLayoutParams();
        int width = ScreenUtils.getScreenWidth(activity);
        assertEquals(width, bg.width);
        // Integer math truncates: a width of 320 gives 1034880 / 1125 = 919.
        assertEquals(width * 3234 / 1125, bg.height);

        activity.findViewById(R.id.btn_iv_start_study).performClick();
        // getNextStartedActivity takes the intent off the queue of started activities, so a second
        // call would not see it again.
        assertEquals(CourseListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contactCopiesTheSupportId() {
        ContactCustomerActivity activity = Robolectric.buildActivity(ContactCustomerActivity.class).setup().get();
        activity.findViewById(R.id.btn_iv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("example_support", clipboard.getText().toString());
        assertEquals("微信号已复制，请手动打开微信进行操作", ShadowToast.getTextOfLatestToast());
    }
}
