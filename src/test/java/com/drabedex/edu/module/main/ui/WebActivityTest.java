/*
 * Drives WebActivity under Robolectric with an intent carrying a "title" and a "loadURL" extra. It
 * checks page loading, the handling of a payment-scheme link and the error view. Each test builds
 * the screen with open, moves time with advance and reads the result back through the WebView's
 * shadow and the toolbar title.
 */
package com.drabedex.edu.module.main.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.drabedex.edu.module.main.AppTestSupport;
import com.drabedex.edu.module.main.R;
import com.drabedex.module.common.widget.HProgressBarLoading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest extends AppTestSupport {

    /**
     * setup runs the activity up to resumed. The fixed title lets the first test tell the intent's
     * title from the page's own.
     */
    private WebActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.putExtra("title", "用户协议");
        intent.putExtra("loadURL", url);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static String title(WebActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString();
    }

    @Test
    public void loadsItsUrlWithTheProgressBarAndTakesThePageTitle() {
        String url = server.baseUrl() + "agreement.html";
        WebActivity activity = open(url);
        WebView web = activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        // Client callbacks fire here, yet no URL has been loaded and the title is still the
        // intent's. The load is deferred until time moves on.
        shadow.performSuccessfulPageLoadClientCallbacks();
        assertEquals("用户协议", title(activity));
        assertNull(shadow.getLastLoadedUrl());

        // After 1000 the deferred load has used the extra's URL, and the toolbar now mirrors the
        // WebView's title.
        advance(1000);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertEquals(web.getTitle(), title(activity));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // Another 3000 brings the bar to 100. One more 1000 hides it, and the lin_msg panel stays
        // hidden on success.
        advance(3000);
        HProgressBarLoading bar = activity.findViewById(R.id.top_progress);
        assertEquals(100, bar.getProgress());
        advance(1000);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lin_msg).getVisibility());
    }

    @Test
    public void aPayLinkThatNoAppOpensLeavesThePageOpen() {
        WebActivity activity = open(server.baseUrl() + "agreement.html");
        advance(1000);
        // With checkActivities(true), starting an intent that no activity resolves throws. The
        // client still returns true for the weixin link, and the page does not finish.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView web = activity.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFailedLoadShowsTheErrorViewWhoseButtonReloads() {
        WebActivity activity = open(server.baseUrl() + "privacy.html");
        advance(1000);
        WebView web = activity.findViewById(R.id.webView);
        // The call reports a failed load of the same page. After 7000 the WebView is swapped for
        // lin_msg and the bad-network text.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", server.baseUrl() + "privacy.html");
        advance(7000);
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_msg).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_center_badnet).getVisibility());

        // The reset button must reload exactly once, show the WebView again and hide the error
        // panel.
        activity.findViewById(R.id.btn_reset).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lin_msg).getVisibility());
    }
}
