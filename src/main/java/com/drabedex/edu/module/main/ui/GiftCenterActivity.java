/*
 * Welfare screen where a logged-in user can share the app or rate it in the app market, and anyone
 * can open the VIP page. The share and rate buttons store the chosen action in shareType, then
 * call TextPresenter.loadText with the stored token and user id. When onSharePraise returns
 * non-empty text, that action runs: a share opens the WeChat dialog and a rate opens the market
 * page, each after recording a per-user flag. With no stored login, or on error code -2 or -3, the
 * user is sent to LoginActivity. The share button is hidden at setup.
 */
package com.drabedex.edu.module.main.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.base.BackBaseActivity;
import com.drabedex.edu.module.main.presenter.TextPresenter;
import com.drabedex.edu.module.main.view.SharePraiseView;
import com.drabedex.edu.module.main.model.LoginCodeEntity;
import com.drabedex.edu.module.main.navigation.DbHelper;
import com.drabedex.edu.module.main.navigation.PreferenceHelper;
import com.drabedex.edu.module.main.navigation.WxShare;
import com.drabedex.edu.module.main.ui.pay.VipActivity;
import com.drabedex.edu.module.main.ui.user.LoginActivity;
import com.drabedex.module.common.dialog.BaseDialog;
import com.drabedex.module.common.dialog.CommonDialogFragment;
import com.drabedex.module.common.dialog.DialogViewListener;
import com.drabedex.module.common.dialog.DialogViewHolder;
import com.drabedex.module.common.utils.LogUtils;
import com.drabedex.module.common.utils.StringUtils;
import com.drabedex.module.common.utils.ToastUtils;

/***
 * GiftCenterActivity 礼物中心
 ***/

public class GiftCenterActivity extends BackBaseActivity implements SharePraiseView {
    private Button btnShare,btnHp,btnPay;         //分享；好评；下单
    /**
     * Created and attached in onCreate, detached in onDestroy.
     */
    private TextPresenter presenter;
    /**
     * Read back in onSharePraise, so it must be set before loadText; a second tap before the reply
     * arrives changes which action that reply triggers.
     */
    private int shareType=1;                      //1 分享；2 好评

    @Override
    public int getLayoutId() {
        return R.layout.activity_gift_center;
    }

    @Override
    public void initView() {
        btnShare = findViewById(R.id.btn_share);
        btnHp = findViewById(R.id.btn_hp);
        btnPay = findViewById(R.id.btn_pay);
    }

    @Override
    public void initListener() {
        // Hidden before its listener is set, so the share flow runs only if something makes this
        // button visible again.
        btnShare.setVisibility(View.GONE);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null login code means nothing is stored, so nothing is loaded and the user is
                // sent to log in.
                LoginCodeEntity mEntity = DbHelper.getLoginCode();
                if (mEntity != null) {
                    shareType=1;
                    presenter.loadText(mEntity.getToken(), mEntity.getUser_id(),shareType);
                } else {
                    ToastUtils.show("请您先登录...");
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        btnHp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginCodeEntity mEntity = DbHelper.getLoginCode();
                if (mEntity != null) {
                    shareType=2;
                    presenter.loadText(mEntity.getToken(), mEntity.getUser_id(),shareType);
                } else {
                    ToastUtils.show("请您先登录...");
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VipActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("福利");
        presenter=new TextPresenter();
        presenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    /**
     *  分享
     */
    private void showShareDialog(){
        // Both dialog buttons share the same title, link and description as a webpage (type 1) and
        // differ only in scene: 0 for a chat session, 1 for the timeline. The dialog stays open
        // after a share, and only the close icon dismisses it.
        CommonDialogFragment.newInstance()
                .setLayoutId(R.layout.dialog_home_share)
                .setViewListener(new DialogViewListener() {
                    @Override
                    public void convertView(final DialogViewHolder holder, final BaseDialog dialog) {
                        // 关闭
                        holder.setOnClickListener(R.id.iv_close, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        // 朋友版有礼
                        holder.setOnClickListener(R.id.btn_friend, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WxShare.shareWithScene(GiftCenterActivity.this, 1, 0,
                                        "快和我一起学习星星逻辑思维启蒙吧~",
                                        "http://www.share.example/info/app/share.html",
                                        "幼升小面试真题~",
                                        null, null);
                            }
                        });
                        // 朋友圈版有礼
                        holder.setOnClickListener(R.id.btn_line, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WxShare.shareWithScene(GiftCenterActivity.this, 1, 1,
                                        "快和我一起学习星星逻辑思维启蒙吧~",
                                        "http://www.share.example/info/app/share.html",
                                        "幼升小面试真题~",
                                        null, null);
                            }
                        });
                    }
                })
                .setDimAmount(0.3f)//背景模糊大小
                .setAnimStyle(R.style.DialogAnimation)//动画
                .show(getSupportFragmentManager());
    }

    @Override
    public void showError(String obj) {
        super.showError(obj);
        if (!StringUtils.isEmpty(obj)){
            // Expects "code:message" text, e.g. "-2:expired" splits into two parts with code -2,
            // which opens LoginActivity and closes this screen. Text without exactly one colon
            // gets only the base handling.
            String[] strArray=obj.split(":");
            if (strArray!=null&&strArray.length==2){
                int code= StringUtils.toInt(strArray[0]);
                if (code==-2||code==-3){
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onSharePraise(String obj) {
        LogUtils.debug("====showSharePraise==");
        if (!StringUtils.isEmpty(obj)){
            // Runs the action chosen by the last button tap; any other shareType value does
            // nothing.
            if (shareType==1){
                LoginCodeEntity mEntity = DbHelper.getLoginCode();
                if (mEntity != null) {
                    // The flag is stored before the dialog opens, so it stays recorded even if the
                    // user then cancels the share.
                    PreferenceHelper.setUserShared(mEntity.getUser_id());
                }
                showShareDialog();
            }else if (shareType==2){
                String str = "market://details?id=" + context.getPackageName()+"&referrer=utm_source=exampleapp&utm_medium=mobile";
                LoginCodeEntity mEntity = DbHelper.getLoginCode();
                if (mEntity != null) {
                    PreferenceHelper.setUserPraised(mEntity.getUser_id());
                }
                try {
                    Uri uri = Uri.parse(str);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "该应用市场搜索不到!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
