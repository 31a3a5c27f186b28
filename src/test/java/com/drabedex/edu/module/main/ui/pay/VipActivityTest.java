/*
 * Exercises the VIP purchase screen: product display, the choice between two payment options,
 * order creation on the stub server and the result broadcast that follows. open waits until a
 * price is shown. orders reads the server's private order map by reflection, and payCodes collects
 * the PAYCODE extras of result broadcasts. The tests cover a logged-in user with each option, a
 * guest, a stale token and the pay-code page.
 */
package com.drabedex.edu.module.main.ui.pay;

import android.content.Intent;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.edu.module.main.AppTestSupport;
import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.model.LoginCodeEntity;
import com.drabedex.edu.module.main.ui.user.LoginActivity;
import com.drabedex.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VipActivityTest extends AppTestSupport {

    /**
     * The price view fills only after the product request answers, so a non-empty text marks the
     * screen as ready.
     */
    private VipActivity open() throws Exception {
        final VipActivity activity = Robolectric.buildActivity(VipActivity.class).setup().get();
        idleUntil(() -> text(activity, R.id.tv_price).length() > 0);
        return activity;
    }

    private static String text(VipActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The orders the server holds, by order number. */
    @SuppressWarnings("unchecked")
    private Map<String, JsonObject> orders() throws Exception {
        // Reading the field directly throws NoSuchFieldException if it is renamed in StubServer.
        Field field = StubServer.class.getDeclaredField("orders");
        field.setAccessible(true);
        return (Map<String, JsonObject>) field.get(server);
    }

    /** The payment results broadcast so far. */
    private static List<String> payCodes() {
        List<String> codes = new ArrayList<>();
        // Only broadcasts with this action count, and codes keep their send order.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.drabedex.edu.wxapi.WXPayEntryActivity".equals(intent.getAction())) {
                codes.add(intent.getStringExtra("PAYCODE"));
            }
        }
        return codes;
    }

    private static int tick(VipActivity activity, int id) {
        // The tick's resource id tells the chosen option, btn_vip_chosed, from the other.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheProductAndAlipayAnswersUnpaid() throws Exception {
        LoginCodeEntity user = login("13800000002");
        VipActivity activity = open();
        assertEquals("开通VIP会员，解锁全部课程", text(activity, R.id.tv_txt1));
        assertEquals("¥ 68.00", text(activity, R.id.tv_price));
        assertEquals("原价: ¥128.00", text(activity, R.id.tv_price_old));
        // The old price must also carry the strike-through paint flag.
        assertTrue((((TextView) activity.findViewById(R.id.tv_price_old)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // The zfb option starts ticked.
        assertEquals(R.drawable.btn_vip_chosed, tick(activity, R.id.iv_check_zfb));

        activity.findViewById(R.id.btn_pay).performClick();
        // Paying ends in a broadcast result code, here 4000, which also appears in the failure
        // toast.
        idleUntil(() -> !payCodes().isEmpty());
        assertEquals("支付失败...4000", ShadowToast.getTextOfLatestToast());
        assertEquals("[4000]", payCodes().toString());
        // The one order holds pay_type "alipay", the user's id and product 1.
        JsonObject order = orders().values().iterator().next();
        assertEquals("alipay", order.get("pay_type").getAsString());
        assertEquals(user.getUser_id(), order.get("user_id").getAsInt());
        assertEquals(1, order.get("product_id").getAsInt());
        // check_order answered not bought: the button still offers to pay
        assertEquals("立即支付", text(activity, R.id.btn_pay));
    }

    @Test
    public void weChatIsTickedAndAnswersUnpaid() throws Exception {
        login("13800000002");
        VipActivity activity = open();
        // Tapping the wx row moves the tick. Paying then broadcasts -2 with no toast, and the
        // order's pay_type is "appWxPay".
        activity.findViewById(R.id.rel_btn_wx).performClick();
        assertEquals(R.drawable.btn_vip_chosed, tick(activity, R.id.iv_check_wx));
        assertEquals(R.drawable.btn_vip_unchoose, tick(activity, R.id.iv_check_zfb));

        activity.findViewById(R.id.btn_pay).performClick();
        idleUntil(() -> !payCodes().isEmpty());
        assertEquals("[-2]", payCodes().toString());
        assertNull(ShadowToast.getLatestToast());
        assertEquals("appWxPay", orders().values().iterator().next().get("pay_type").getAsString());
    }

    @Test
    public void nobodyLoggedInIsSentToLogin() throws Exception {
        VipActivity activity = open();
        // A guest is stopped before any order is made: a toast, LoginActivity and an empty order
        // map.
        activity.findViewById(R.id.btn_pay).performClick();
        assertEquals("请您先登录...", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(orders().isEmpty());
    }

    @Test
    public void staleTokenSendsTheUserToLogin() throws Exception {
        staleLogin();
        final VipActivity activity = Robolectric.buildActivity(VipActivity.class).setup().get();
        // A stale token at start finishes the screen and opens LoginActivity.
        idleUntil(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void payCodeShowsItsPage() {
        PayCodeActivity activity = Robolectric.buildActivity(PayCodeActivity.class).setup().get();
        // The toolbar's back icon finishes the pay-code page.
        activity.findViewById(R.id.iv_toolbar_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
