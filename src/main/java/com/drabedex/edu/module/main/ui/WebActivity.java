/*
 * Shows a web page whose URL and starting title arrive as the "loadURL" and "title" intent extras.
 * onCreate posts a one-second delayed runnable that sets up the WebView and starts the load. The
 * chrome client then drives the top progress bar. A lost network or a load error switches to a
 * timed progress run that ends in a retry screen. Both paths end in showLoadResult, which sets the
 * error views and fades the bar out. Payment-scheme links and downloads go to other apps through
 * ACTION_VIEW intents, and the back key walks the WebView history before closing.
 */
package com.drabedex.edu.module.main.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.base.BackBaseActivity;
import com.drabedex.module.common.utils.NetworkUtils;
import com.drabedex.module.common.widget.HProgressBarLoading;

/**
 * 网页加载
 */

public class WebActivity extends BackBaseActivity {

    RelativeLayout rootLayout;
    WebView webView;
    HProgressBarLoading progressBar;
    LinearLayout msgLayout;
    Button resetButton;
    TextView badNetText;
    /**
     * Overwritten in onCreate by the "loadURL" extra, which is null when that extra is absent.
     */
    String url = "";
    String title="";
    /**
     * Set once the bar starts its final 3000 ms run to 100, so later progress reports of 80 or
     * more don't restart it; cleared when that run ends.
     */
    private boolean progressDone = false;
    Handler handler = new Handler();
    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    /**
     * Delays the WebView setup and first load; onDestroy removes it if the activity is destroyed
     * within the delay, before webView is nulled.
     */
    Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            loadWebPage();
        }
    };

    @Override
    public void initView() {
        rootLayout = (RelativeLayout) findViewById(R.id.rel_web);
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (HProgressBarLoading) findViewById(R.id.top_progress);
        msgLayout = (LinearLayout) findViewById(R.id.lin_msg);
        resetButton = (Button) findViewById(R.id.btn_reset);
        badNetText = (TextView) findViewById(R.id.tv_center_badnet);
    }

    @Override
    public void initListener() {
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                msgLayout.setVisibility(View.INVISIBLE);
                badNetText.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            }
        });

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title=getIntent().getStringExtra("title");
        url =getIntent().getStringExtra("loadURL");
        setTitleText(title);
        handler.postDelayed(initRunnable,1000);
    }

    /**
     * Uses webView and progressBar, so it must run after initView; settings and clients are
     * installed before loadUrl so the first load already uses them.
     */
    private void loadWebPage() {
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAppCacheEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许js弹出窗口
        settings.setLoadsImagesAutomatically(true);// 加载图片
        settings.setDefaultTextEncodingName("utf-8");

        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        cookieManager.setAcceptFileSchemeCookies(true);
        cookieManager.setAcceptCookie(true);
        cookieManager.acceptCookie();

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
                // Network is checked on every progress report; if either check fails, the page is
                // hidden and the failure sequence runs instead of showing real progress.
                boolean isNet = NetworkUtils.isNetAvailable();
                Log.e("====isNet==","======isNet=="+isNet);
                if (!NetworkUtils.isNetworkConnected()||!isNet) {
                    startLoadTimeout();
                } else {
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    // Below 80 the bar tracks the real value, e.g. 45 shows 45; at 80 or more it
                    // animates to 100 over 3000 ms once, then reports success.
                    if (progress >= 80) {
                        if (progressDone) {
                            return;
                        }
                        progressBar.animateProgress(100, 3000, new HProgressBarLoading.OnEndListener() {
                            @Override
                            public void onEnd() {
                                showLoadResult(true);
                                progressDone = false;
                            }
                        });
                        progressDone = true;
                    } else {
                        progressBar.setNormalProgress(progress);
                    }
                }
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links with this scheme go to an external app via ACTION_VIEW and are never
                // loaded in the WebView; it returns true even when no app handles them, so the
                // WebView never tries the scheme itself.
                if (url.startsWith("weixin://wap/pay?")) { //微信
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                handler.cancel();// 证书有误时不加载

            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any reported error runs the same hidden-page, seven-second failure sequence as a
                // lost network.
                startLoadTimeout();
            }
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                String webTitle = webView.getTitle();
                // The page title replaces the intent title only when it is non-empty and lacks the
                // checked substring; otherwise the title set in onCreate stays.
                if(!TextUtils.isEmpty(webTitle)&&!webTitle.contains("drabedex")){
                    setTitleText(webTitle);
                }
            }
        });
        Log.e("======loadURL==","====="+url);
        webView.setDownloadListener(new FileDownloadListener());

        webView.loadUrl(url);
    }

    private void setTitleText(String title){
        titleView.setText(title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {// 设置返回键功能
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                closePage();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending runnable is removed before webView is nulled, since loadWebPage would
        // otherwise dereference null.
        rootLayout.removeView(webView);
        handler.removeCallbacks(initRunnable);
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }
    void closePage() {
        finish();
    }

    /**
     * isSuccess true hides both error views; false shows them over the hidden page. Either way the
     * bar is set to 100 and faded out. Clicking the error text or the reset button shows the page
     * again and reloads it.
     */
    private void showLoadResult(boolean isSuccess) {
        progressBar.setNormalProgress(100);
        badNetText.setVisibility(isSuccess ? View.INVISIBLE : View.VISIBLE);
        msgLayout.setVisibility(!isSuccess ? View.VISIBLE : View.INVISIBLE);
        // Each call sets a new listener that replaces the previous one, so repeated results don't
        // stack handlers.
        badNetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                msgLayout.setVisibility(View.INVISIBLE);
                badNetText.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            }
        });
        fadeOutProgress();
    }
    /**
     * Fades the bar from opaque to transparent over 1000 ms and only then sets it INVISIBLE, which
     * lets onProgressChanged show it again on the next load.
     */
    private void fadeOutProgress() {
        AnimationSet animation = createFadeAnimation(context);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        progressBar.startAnimation(animation);
    }

    private AnimationSet createFadeAnimation(Context context) {
        AnimationSet animationSet = new AnimationSet(context, null);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(1000);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
    }
    /**
     * Progress run for failures: the page is hidden and the bar runs to 80 over 3500 ms, then to
     * 100 over another 3500 ms. Only after those 7000 ms is the retry screen shown.
     */
    private void startLoadTimeout() {
        webView.setVisibility(View.INVISIBLE);
        if (View.INVISIBLE == progressBar.getVisibility()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        progressBar.animateProgress(80, 3500, new HProgressBarLoading.OnEndListener() {
            @Override
            public void onEnd() {
                progressBar.animateProgress(100, 3500, new HProgressBarLoading.OnEndListener() {
                    @Override
                    public void onEnd() {
                        showLoadResult(false);
                    }
                });
            }
        });
    }

    /**
     * Downloads are passed as a URL to whatever app handles ACTION_VIEW; when none exists, only a
     * stack trace is printed.
     */
    private class FileDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            Uri uri = Uri.parse(url);
            Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                WebActivity.this.startActivity(downloadIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
