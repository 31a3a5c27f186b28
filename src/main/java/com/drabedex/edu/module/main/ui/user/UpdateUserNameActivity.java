/*
 * Edits the user's nickname. updateUI puts the stored nickname into the edit field on each resume.
 * The "保存" title text reads the field and submits it with the stored token, user id and the other
 * profile fields unchanged. showError sends the user back to login on codes -2 or -3, and onError
 * stores the new name locally and refreshes.
 */
package com.drabedex.edu.module.main.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.base.BackBaseActivity;
import com.drabedex.edu.module.main.presenter.SubmitPresenter;
import com.drabedex.edu.module.main.navigation.DbHelper;
import com.drabedex.edu.module.main.view.ErrorView;
import com.drabedex.edu.module.main.model.LoginCodeEntity;
import com.drabedex.edu.module.main.model.UserEntity;
import com.drabedex.module.common.utils.StringUtils;
import com.drabedex.module.common.utils.ToastUtils;

/**
 * 更新用户名
 *
 */
public class UpdateUserNameActivity extends BackBaseActivity implements ErrorView {

    private TextView titleRightText;
    private EditText nameEdit;

    /**
     * Holds the text read at the last save click; onError writes it into the stored user, so it
     * must be set before that callback arrives.
     */
    private String name = "";

    //提交界面逻辑
    private SubmitPresenter presenter;

    //更新界面
    private void updateUI() {
        //昵称:
        UserEntity user = DbHelper.getUser();
        if (user != null) {
            String nickname = user.getNickname();
            if (!StringUtils.isEmpty(nickname)) {
                nameEdit.setText(nickname);
                // Puts the cursor after the loaded nickname so typing continues at the end.
                nameEdit.setSelection(nickname.length());
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_update_user_name;
    }

    @Override
    public void initView() {
        titleRightText = (TextView) findViewById(R.id.tv_toolbar_right_title);
        titleRightText.setTextColor(getResources().getColor(R.color.gray_33));
        titleRightText.setText("保存");
        nameEdit = (EditText) findViewById(R.id.et_name);
    }

    @Override
    public void initListener() {
        titleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                name = nameEdit.getText().toString();
                if (StringUtils.isEmpty(name)) {
                    ToastUtils.show("请输入昵称...");
                    nameEdit.requestFocus();
                    return;
                } else {
                    //修改昵称
                    LoginCodeEntity loginCode = DbHelper.getLoginCode();
                    if (loginCode != null) {
                        UserEntity user = DbHelper.getUser();
                        if(user!=null){
                            // Sex, enrollment time and city come from the stored user, so only the
                            // nickname changes on the server side of this call.
                            presenter.submit(loginCode.getToken(), loginCode.getUser_id(),user.getSex(),name,user.getEnrollment_time(),user.getEnrollment_city());
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("修改昵称");
        presenter = new SubmitPresenter();
        presenter.attachView(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void showError(String ErrorMsg) {
        super.showError(ErrorMsg);
        if (!StringUtils.isEmpty(ErrorMsg)) {
            // The same rule as the profile screen: only a two-part "code:text" message with code
            // -2 or -3 leads to LoginActivity.
            String[] errorArr = ErrorMsg.split(":");
            if (errorArr != null && errorArr.length == 2) {
                String errorCodeStr = errorArr[0];
                int errorCode = StringUtils.toInt(errorCodeStr);
                if (errorCode == -2 || errorCode == -3) {
                    //重新登录
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }
    @Override
    public void onError(String ErrorMsg) {
        // Any non-null message shows the toast and saves name into the stored user, keeping its
        // other fields, before reloading the edit field.
        if (ErrorMsg != null) {
            ToastUtils.show("更新成功...");
            UserEntity user = DbHelper.getUser();
            if (user != null) {
                //更新用户信息,昵称
                DbHelper.updateUser(user, user.getSex(), name,user.getEnrollment_time(),user.getEnrollment_city());
            }
            updateUI();
        }
    }

}
