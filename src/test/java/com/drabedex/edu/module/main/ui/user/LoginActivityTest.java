/*
 * Tests the code-login screen. It covers the agreement tick, input checks in their order,
 * requesting a code, the resend countdown, logging in and what opens next, and the agreement
 * links. askCode brings the screen to where the server has sent a code, and loginWith types a code
 * and waits for the outcome. The stub server's lastCode reveals the code sent. text, type and
 * toastOf are package-visible so the profile tests reuse them.
 */
package com.drabedex.edu.module.main.ui.user;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.drabedex.edu.module.main.AppTestSupport;
import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.model.LoginCodeEntity;
import com.drabedex.edu.module.main.navigation.DbHelper;
import com.drabedex.edu.module.main.ui.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestSupport {
    /**
     * askCode always requests for this number, so server.lastCode(MOBILE) names the code it asked
     * for.
     */
    private static final String MOBILE = "13800000002";

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view and answers the toast it showed, or null. */
    static String toastOf(android.app.Activity activity, int id) {
        // Resetting first keeps a toast from an earlier step from passing as this click's.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the login screen, ticks the agreement if told and has the server send a code. */
    private LoginActivity askCode(boolean tick) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (tick) {
            activity.findViewById(R.id.iv_check).performClick();
        }
        type(activity, R.id.et_mobile, MOBILE);
        activity.findViewById(R.id.tv_btn_code).performClick();
        // The success toast marks the request as answered, so lastCode holds a value afterwards.
        idleUntil(() -> "验证码发送成功...".equals(ShadowToast.getTextOfLatestToast()));
        return activity;
    }

    private static String loginWith(LoginActivity activity, String code) throws Exception {
        type(activity, R.id.et_pwd, code);
        ShadowToast.reset();
        activity.findViewById(R.id.btn_login).performClick();
        // Waits for either outcome, a finishing screen or a toast, and returns that toast or null.
        idleUntil(() -> activity.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginWithThePrintedCodeOpensTheProfileWithWhatTheServerHolds() throws Exception {
        // The user and a profile are created on the server, then local data is cleared. The
        // profile shown after login must therefore come from the server.
        LoginCodeEntity earlier = login(MOBILE);
        UpdateUserActivityTest.saveOnServer(earlier, 2, "小红", "2020-09", "上海市");
        DbHelper.clearUserData();

        LoginActivity activity = askCode(true);
        loginWith(activity, server.lastCode(MOBILE));
        assertTrue(activity.isFinishing());
        assertEquals(earlier.getUser_id(), DbHelper.getLoginCode().getUser_id());
        // The first broadcast sent carries the logged-in action.
        assertEquals("com.drabedex.edu.USER_LOGINED",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateUserActivity.class.getName(), next.getComponent().getClassName());
        UpdateUserActivity profile = Robolectric.buildActivity(UpdateUserActivity.class, next).setup().get();
        // The profile screen built from the started intent fills once its own request answers.
        idleUntil(() -> "小红".equals(text(profile, R.id.tv_name)));
        assertEquals("上海市", text(profile, R.id.tv_address));
    }

    @Test
    public void sentCodeCountsDownOnTheButtonForAMinute() throws Exception {
        LoginActivity activity = askCode(true);
        assertTrue(server.lastCode(MOBILE).matches("\\d{4,6}"));
        TextView button = activity.findViewById(R.id.tv_btn_code);
        // Right after sending, the button reads 60s and is disabled. At 30000 it reads 20s to 39s,
        // which allows for tick timing. At 59000 it reads 1s, and by 60500 it shows its label
        // again and is enabled.
        assertEquals("60s", text(activity, R.id.tv_btn_code));
        assertFalse(button.isEnabled());
        advance(30000);
        assertTrue(text(activity, R.id.tv_btn_code).matches("[23]\\ds"));
        advance(29000);
        assertEquals("1s", text(activity, R.id.tv_btn_code));
        advance(1500);
        assertEquals("获得验证码", text(activity, R.id.tv_btn_code));
        assertTrue(button.isEnabled());
    }

    @Test
    public void checksStopAtTheFirstBadInputWithItsToast() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Without the tick, both buttons stop at the agreement check.
        assertEquals("请您同意相关用户协议、隐私政策...", toastOf(activity, R.id.tv_btn_code));
        assertEquals("请您同意相关用户协议、隐私政策...", toastOf(activity, R.id.btn_login));

        // After the tick, the mobile must be given and be 11 digits. Then the code must be given
        // and be 4 to 6 digits, so 3 digits and 7 digits both fail.
        activity.findViewById(R.id.iv_check).performClick();
        assertEquals("请输入手机号码...", toastOf(activity, R.id.tv_btn_code));
        type(activity, R.id.et_mobile, "1380000");
        assertEquals("手机号码11位...", toastOf(activity, R.id.tv_btn_code));
        assertEquals("手机号码11位...", toastOf(activity, R.id.btn_login));
        type(activity, R.id.et_mobile, MOBILE);
        assertEquals("请输入验证码...", toastOf(activity, R.id.btn_login));
        type(activity, R.id.et_pwd, "123");
        assertEquals("4-6位数字...", toastOf(activity, R.id.btn_login));
        type(activity, R.id.et_pwd, "1234567");
        assertEquals("4-6位数字...", toastOf(activity, R.id.btn_login));
        // No code was requested, since every attempt stopped at a check.
        assertNull(server.lastCode(MOBILE));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wrongCodeShowsTheServerErrorAndOnlyTheFirstLoginOpensTheProfile() throws Exception {
        LoginActivity activity = askCode(true);
        String code = server.lastCode(MOBILE);
        // Only the first digit changes: 4821 becomes 1821 and 1821 becomes 2821. The guess keeps
        // its length but never equals the code.
        assertEquals("1:验证码错误", loginWith(activity, code.startsWith("1") ? "2" + code.substring(1) : "1" + code.substring(1)));
        assertFalse(activity.isFinishing());
        // This first successful login opens UpdateUserActivity.
        loginWith(activity, code);
        assertEquals(UpdateUserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A second login of the same number finishes without starting any activity.
        LoginActivity again = askCode(false); // the tick is remembered
        loginWith(again, server.lastCode(MOBILE));
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void agreementLinksOpenTheirWebPages() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView agreement = activity.findViewById(R.id.tv_xy);
        Spanned text = (Spanned) agreement.getText();
        String[][] pages = {{"用户协议", "agreement.html"}, {"隐私政策", "privacy.html"}};
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Expects exactly two links, in text order. Each covers its title in 《》 and opens
        // WebActivity with that title and a URL ending in the page's file.
        assertEquals(2, links.length);
        for (int i = 0; i < 2; i++) {
            int start = text.getSpanStart(links[i]);
            assertEquals("《" + pages[i][0] + "》", text.subSequence(start, text.getSpanEnd(links[i])).toString());
            links[i].onClick(agreement);
            Intent web = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(pages[i][0], web.getStringExtra("title"));
            assertTrue(web.getStringExtra("loadURL").endsWith("/" + pages[i][1]));
        }
    }
}
