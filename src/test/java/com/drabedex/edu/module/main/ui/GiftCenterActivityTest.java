/*
 * Tests of GiftCenterActivity against the stub server. The praise and share buttons each record a
 * type for the signed-in user, which the tests read by reflection from the server's private
 * "praises" map. Share opens a dialog whose buttons send a web page to WeChat, to a friend (scene
 * 0) or to the timeline (scene 1). Pay opens VipActivity whoever is signed in, while praise with
 * nobody signed in, or with a stale token, leads to LoginActivity.
 */
package com.drabedex.edu.module.main.ui;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.drabedex.edu.module.main.AppTestSupport;
import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.model.LoginCodeEntity;
import com.drabedex.edu.module.main.navigation.PreferenceHelper;
import com.drabedex.edu.module.main.ui.pay.VipActivity;
import com.drabedex.edu.module.main.ui.user.LoginActivity;
import com.drabedex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GiftCenterActivityTest extends AppTestSupport {

    /** The share/praise types the server recorded for the user. */
    @SuppressWarnings("unchecked")
    private List<Integer> records(int userId) throws Exception {
        // Depends on the field being named "praises" and typed Map<Integer, List<Integer>>; a user
        // with no records gives null.
        Field field = StubServer.class.getDeclaredField("praises");
        field.setAccessible(true);
        return ((Map<Integer, List<Integer>>) field.get(server)).get(userId);
    }

    private static DialogFragment shareDialog(GiftCenterActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The first fragment is taken to be the share dialog; no fragments means no dialog.
        return fragments.isEmpty() ? null : (DialogFragment) fragments.get(0);
    }

    /** What the WeChat open SDK handed to WeChat last. */
    private static Intent sentToWeChat() {
        // Each call takes the next started intent off the queue, so two calls in a row return two
        // sends in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        return intent;
    }

    @Test
    public void praiseIsRecordedThenTheStoreIsLookedFor() throws Exception {
        final LoginCodeEntity user = login("13800000003");
        // nothing here handles market:// links
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        GiftCenterActivity activity = Robolectric.buildActivity(GiftCenterActivity.class).setup().get();
        activity.findViewById(R.id.btn_hp).performClick();
        idleUntil(() -> "该应用市场搜索不到!".equals(ShadowToast.getTextOfLatestToast()));
        // A praise is recorded as type 2, once.
        assertEquals("[2]", records(user.getUser_id()).toString());
        // the getter answers true while the flag is unset
        assertFalse(PreferenceHelper.isUserPraised(user.getUser_id()));
    }

    @Test
    public void shareIsRecordedAndItsDialogSharesToWeChat() throws Exception {
        final LoginCodeEntity user = login("13800000003");
        final GiftCenterActivity activity = Robolectric.buildActivity(GiftCenterActivity.class).setup().get();
        // performClick runs the listener even while the button is GONE, so the share path is still
        // reachable here.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_share).getVisibility());
        activity.findViewById(R.id.btn_share).performClick();
        idleUntil(() -> shareDialog(activity) != null);
        // A share is recorded as type 1, before the dialog appears.
        assertEquals("[1]", records(user.getUser_id()).toString());

        DialogFragment dialog = shareDialog(activity);
        dialog.getDialog().findViewById(R.id.btn_friend).performClick();
        assertEquals(0, sentToWeChat().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        dialog.getDialog().findViewById(R.id.btn_line).performClick();
        Intent timeline = sentToWeChat();
        assertEquals(1, timeline.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        // The shared web page URL travels as an extra of the request sent to WeChat.
        assertEquals("http://www.share.example/info/app/share.html", timeline.getStringExtra("_wxwebpageobject_webpageUrl"));
        dialog.getDialog().findViewById(R.id.iv_close).performClick();
        idleUntil(() -> shareDialog(activity) == null);
    }

    @Test
    public void payOpensVipAndNobodyLoggedInIsSentToLogin() {
        GiftCenterActivity activity = Robolectric.buildActivity(GiftCenterActivity.class).setup().get();
        activity.findViewById(R.id.btn_pay).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With nobody signed in, praise gives a toast and opens login instead of calling the
        // server.
        activity.findViewById(R.id.btn_hp).performClick();
        assertEquals("请您先登录...", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void staleTokenSendsTheUserToLogin() throws Exception {
        // The stored token no longer works, so the praise call fails and the activity finishes
        // with LoginActivity started.
        staleLogin();
        final GiftCenterActivity activity = Robolectric.buildActivity(GiftCenterActivity.class).setup().get();
        activity.findViewById(R.id.btn_hp).performClick();
        idleUntil(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
