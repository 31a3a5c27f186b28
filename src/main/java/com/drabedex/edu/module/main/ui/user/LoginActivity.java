/*
 * Phone-number login screen: the user must tick the agreement box, enter an 11-character phone
 * number, request a verification code, and then submit that code through the login presenter.
 * Requesting a code starts a countdown that disables the code button, and a Handler on the
 * activity's thread drives both the countdown runnable and the button text. On login, the returned
 * record is stored, a login broadcast is sent, a profile-edit screen may open depending on a
 * per-user preference, and this screen closes. The agreement line makes its two bracketed titles
 * open in-app web pages.
 */
package com.drabedex.edu.module.main.ui.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.base.BackBaseActivity;
import com.drabedex.edu.module.main.presenter.LoginPresenter;
import com.drabedex.edu.module.main.view.LoginView;
import com.drabedex.edu.module.main.model.LoginCodeEntity;
import com.drabedex.edu.module.main.navigation.DbHelper;
import com.drabedex.edu.module.main.navigation.PreferenceHelper;
import com.drabedex.edu.module.main.ui.WebActivity;
import com.drabedex.module.common.utils.LogUtils;
import com.drabedex.module.common.utils.StringUtils;
import com.drabedex.module.common.utils.ToastUtils;

/**
 * 登录页面
 */
public class LoginActivity extends BackBaseActivity implements LoginView {
    private ImageView checkIcon;
    private TextView agreementText, codeButton;
    private EditText phoneInput, pwdInput;
    private Button loginButton;
    private boolean notAgreed;//为true时协议未勾选
    /**
     * Created without a Looper argument, so it runs on the thread that builds the activity;
     * message 100 shows the remaining seconds and disables the code button, and message 101
     * restores the label and re-enables it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    codeButton.setText(countdown + "s");
                    codeButton.setEnabled(false);
                    break;
                case 101:
                    codeButton.setText("获得验证码");
                    codeButton.setEnabled(true);
                    break;
            }
        }
    };
    /**
     * Starts at 61 because each run decrements first: the first run shows 60s, the sixtieth shows
     * 1s, and the sixty-first reaches 0 and resets, so the button stays disabled for about 60
     * seconds.
     */
    private int countdown = 61;
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown--;
            // At 0 the chain stops without reposting, and countdown is reset so the next request
            // starts from 61 again.
            if (countdown == 0) {
                handler.removeCallbacks(countdownTask);
                countdown = 61;
                handler.sendEmptyMessage(101);
            } else {
                // The message is handled after this run returns, so the label reads the value that
                // was just decremented.
                handler.postDelayed(countdownTask, 1000);
                handler.sendEmptyMessage(100);
            }
        }
    };

    private LoginPresenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        checkIcon = findViewById(R.id.iv_check);
        agreementText = findViewById(R.id.tv_xy);
        codeButton = findViewById(R.id.tv_btn_code);
        phoneInput = findViewById(R.id.et_mobile);
        pwdInput = findViewById(R.id.et_pwd);
        loginButton = findViewById(R.id.btn_login);
    }

    @Override
    public void initListener() {
        notAgreed = PreferenceHelper.isPrivacyAgreed();
        LogUtils.debug("====isCheck==" + notAgreed);
        if (notAgreed) {
            checkIcon.setImageResource(R.drawable.icon_login_unchoose);
        } else {
            checkIcon.setImageResource(R.drawable.icon_login_chosed);
        }

        checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag and stores it through PreferenceHelper, 0 when unticked
                // and 100 when ticked.
                notAgreed = !notAgreed;
                if (notAgreed) {
                    checkIcon.setImageResource(R.drawable.icon_login_unchoose);
                    PreferenceHelper.setPrivacyAgreed(0);
                } else {
                    checkIcon.setImageResource(R.drawable.icon_login_chosed);
                    PreferenceHelper.setPrivacyAgreed(100);
                }
            }
        });
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: agreement, a non-empty phone,
                // then exactly 11 characters; only the length is checked, not whether they are
                // digits.
                if (notAgreed) {
                    ToastUtils.showLong("请您同意相关用户协议、隐私政策...");
                    return;
                }
                String phone = phoneInput.getText().toString();
                if (StringUtils.isEmpty(phone)) {
                    phoneInput.requestFocus();
                    ToastUtils.showLong("请输入手机号码...");
                    return;
                }
                if (phone.length() != 11) {
                    phoneInput.requestFocus();
                    ToastUtils.showLong("手机号码11位...");
                    return;
                }
                // The countdown begins before the send result is known; onLoginError restarts it
                // when the send succeeds.
                handler.post(countdownTask);
                presenter.sendLoginCode(phone);

            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notAgreed) {
                    ToastUtils.showLong("请您同意相关用户协议、隐私政策...");
                    return;
                }
                String phone = phoneInput.getText().toString();
                if (StringUtils.isEmpty(phone)) {
                    phoneInput.requestFocus();
                    ToastUtils.showLong("请输入手机号码...");
                    return;
                }
                if (phone.length() != 11) {
                    phoneInput.requestFocus();
                    ToastUtils.showLong("手机号码11位...");
                    return;
                }
                String code = pwdInput.getText().toString();
                if (StringUtils.isEmpty(code)) {
                    ToastUtils.showLong("请输入验证码...");
                    pwdInput.requestFocus();
                    return;
                }
                // Codes of 4 to 6 characters pass; for example, 12345 is accepted while 123 and
                // 1234567 are rejected, and the characters themselves are not checked.
                if (code.length() < 4 || code.length() > 6) {
                    ToastUtils.showLong("4-6位数字...");
                    pwdInput.requestFocus();
                    return;
                }
                presenter.login(phone, code);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("登录");
        presenter = new LoginPresenter();
        presenter.attachView(this);
        setupAgreementText();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing the pending runnable stops the countdown from posting and updating views after
        // the activity is destroyed.
        handler.removeCallbacks(countdownTask);
        presenter.detachView();
    }


    private void setupAgreementText() {
        // Offsets count characters in this exact string: the first bracketed title spans 8 to 14
        // and the second spans 15 to 21, end exclusive, so both brackets are included. Editing the
        // text means moving these numbers.
        SpannableStringBuilder spannable = new SpannableStringBuilder("我已经阅读并同意《用户协议》、《隐私政策》");
        ForegroundColorSpan yszc_colorSpan = new ForegroundColorSpan(Color.parseColor("#FF3E8BEA"));
        ForegroundColorSpan yhxy_colorSpan = new ForegroundColorSpan(Color.parseColor("#FF3E8BEA"));
        ClickableSpan yhxyCs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("loadURL", "http://m.kidsapp.example/about/c/agreement.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws in the paint's link color and removes the underline that ClickableSpan
                // adds by default.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan yszcCs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("loadURL", "http://m.kidsapp.example/about/c/privacy.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        spannable.setSpan(yhxyCs, 8, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(yszcCs, 15, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(yhxy_colorSpan, 8, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(yszc_colorSpan, 15, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what lets the ClickableSpans receive taps; the transparent
        // highlight hides the tap background.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(spannable);
        agreementText.setHighlightColor(Color.parseColor("#00000000"));
    }

    @Override
    public void onLoginError(String error) {
        // Reports the send-code result: only the exact string 1 counts as sent, and any other
        // value, including empty, counts as failure.
        boolean success = false;
        if (!StringUtils.isEmpty(error)) {
            success = "1".equals(error);
        }
        if (success) {
            ToastUtils.show("验证码发送成功...");
            //倒计时已在点击时开始，先移除并重置以免重复计时
            handler.removeCallbacks(countdownTask);
            // Resetting to 61 before reposting gives a fresh 60-second window, counted from the
            // confirmation.
            countdown = 61;
            handler.post(countdownTask);
        } else {
            ToastUtils.show("验证码发送失败...");
        }
    }

    @Override
    public void onLoginCode(final LoginCodeEntity loginCodeEntity) {
        if (loginCodeEntity != null) {
            // This stored record is what VipActivity and UpdateUserActivity read through
            // DbHelper.getLoginCode to find the token and user id.
            DbHelper.saveLoginCode(loginCodeEntity);
            Intent intent = new Intent();
            intent.setAction("com.drabedex.edu.USER_LOGINED");
            sendBroadcast(intent);
            //查询当前用户是否是第一次登录该app
            //是的话便跳转到编辑用户信息页面
            final boolean isFirstLogin = PreferenceHelper.isUserLoggedIn(loginCodeEntity.getUser_id());
            if (isFirstLogin) {
                PreferenceHelper.setUserLoggedIn(loginCodeEntity.getUser_id());
                Intent i = new Intent(context, UpdateUserActivity.class);
                startActivity(i);
            }

            // The screen closes whether or not the profile screen was started, so going back from
            // the profile screen skips login.
            finish();
        }
    }
}
