/*
 * Profile screen that shows the cached user's nickname, enrollment city and a sex-based avatar,
 * and opens edit screens when its rows are tapped. On create it asks the user presenter to load
 * fresh data for the stored login, and onUserInfo saves that result and redraws. Each onResume
 * redraws from the cache, so changes saved by the edit screens appear on return. Server errors
 * shaped as status:message with status -2 or -3 open login and close this screen.
 */
package com.drabedex.edu.module.main.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.base.BackBaseActivity;
import com.drabedex.edu.module.main.presenter.UserPresenter;
import com.drabedex.edu.module.main.view.UserInfoView;
import com.drabedex.edu.module.main.model.LoginCodeEntity;
import com.drabedex.edu.module.main.model.UserEntity;
import com.drabedex.edu.module.main.navigation.DbHelper;
import com.drabedex.module.common.utils.StringUtils;

/**
 * 个人信息页
 */

public class UpdateUserActivity extends BackBaseActivity implements UserInfoView {
    RelativeLayout headLayout, nameLayout, infoLayout;
    private ImageView headImage;
    private TextView nameText, addressText;
    private UserPresenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_update_user;
    }

    @Override
    public void initView() {
        headLayout = findViewById(R.id.rel_1);
        nameLayout = findViewById(R.id.rel_2);
        infoLayout = findViewById(R.id.rel_3);
        headImage = findViewById(R.id.iv_head);
        nameText = findViewById(R.id.tv_name);
        addressText = findViewById(R.id.tv_address);
    }

    @Override
    public void initListener() {
        // The first and third rows both open UpdateUserInfoActivity, and the second opens
        // UpdateUserNameActivity.
        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UpdateUserInfoActivity.class);
                startActivity(intent);
            }
        });
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UpdateUserNameActivity.class);
                startActivity(intent);
            }
        });
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UpdateUserInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("编辑资料");
        presenter = new UserPresenter();
        presenter.attachView(this);
        // Without a stored login, no request is sent and only cached data, if any, is shown.
        LoginCodeEntity entity = DbHelper.getLoginCode();
        if (entity != null) {
            presenter.loadUser(entity.getToken(), entity.getUser_id());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached data appears right away; the server result requested in onCreate redraws the
        // views again when it arrives.
        refreshUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    private void refreshUserInfo() {
        // A null cached user leaves the views unchanged.
        UserEntity entity = DbHelper.getUser();
        if (entity != null) {
            String nickName = entity.getNickname();
            // An empty nickname or city is shown as a blank label.
            if (StringUtils.isEmpty(nickName)) nickName = "";
            nameText.setText(nickName);
            String sAddress = entity.getEnrollment_city();
            if (StringUtils.isEmpty(sAddress)) sAddress = "";
            addressText.setText(sAddress);
            // A sex value of 2 selects one avatar, and every other value gets the other.
            if (entity.getSex() == 2) {
                headImage.setImageResource(R.drawable.icon_fenguli);
            } else {
                headImage.setImageResource(R.drawable.icon_languli);
            }
        }
    }

    @Override
    public void showError(String message) {
        super.showError(message);
        if (!StringUtils.isEmpty(message)) {
            // Same status:message parsing as in VipActivity: only a message that splits into
            // exactly two parts with status -2 or -3 leads to login.
            String[] arr = message.split(":");
            if (arr != null && arr.length == 2) {
                int status = StringUtils.toInt(arr[0]);
                if (status == -2 || status == -3) {//状态码为-2或-3时需要重新登录
                    //跳转到登录页面
                    startActivity(new Intent(context, LoginActivity.class));
                    finish();
                }
            }
        }
    }

    @Override
    public void onUserInfo(UserEntity info) {
        if (info != null) {
            // Saving must come first because refreshUserInfo reads only from the cache, not from
            // the object passed in here.
            DbHelper.saveUser(info);
            refreshUserInfo();
        }
    }
}
