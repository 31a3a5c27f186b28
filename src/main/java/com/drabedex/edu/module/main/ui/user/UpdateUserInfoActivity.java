/*
 * Lets the user edit sex, enrollment date and enrollment city, then submits them through
 * SubmitPresenter. The fields sex, date and address hold the current choice. updateUI fills them
 * from the user stored by DbHelper on every onResume. The sex rows, the date dialog, the address
 * dialog and four quick city buttons overwrite them. The update button checks all three before
 * submitting them with the stored token, user id and nickname. Of the presenter callbacks,
 * showError sends the user back to login on codes -2 or -3, and onError writes the chosen values
 * into the stored user and refreshes the screen.
 */
package com.drabedex.edu.module.main.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.dialog.BirthdayDialog;
import com.drabedex.edu.module.main.base.BackBaseActivity;
import com.drabedex.edu.module.main.presenter.SubmitPresenter;
import com.drabedex.edu.module.main.navigation.DbHelper;
import com.drabedex.edu.module.main.view.ErrorView;
import com.drabedex.edu.module.main.model.LoginCodeEntity;
import com.drabedex.edu.module.main.model.UserEntity;
import com.drabedex.module.common.dialog.AddressDialog;
import com.drabedex.module.common.utils.LogUtils;
import com.drabedex.module.common.utils.StringUtils;
import com.drabedex.module.common.utils.ToastUtils;

/**
 * 更新用户信息
 *
 */
public class UpdateUserInfoActivity extends BackBaseActivity implements ErrorView {

    /**
     * Click listeners sit on these rows rather than on the buttons, so tapping anywhere in a row
     * changes the sex; the buttons only show the selection through their background.
     */
    private LinearLayout boyLayout, girlLayout;
    private Button boyButton, girlButton;
    private CardView dateCard, addressCard;
    private TextView dateText, addressText;
    /**
     * Quick-pick city buttons; at most one shows the selected background because each click resets
     * all four before highlighting itself.
     */
    private Button address1Button, address2Button, address3Button, address4Button;
    private Button updateButton;

    // 性别: 0 未选, 1 男, 2 女
    private int sex = 0;
    // 开学时间
    private String date = "";
    //入学城市
    private String address = "";

    //提交界面逻辑
    private SubmitPresenter presenter;

    //更新界面
    private void updateUI() {
        LogUtils.debug("====initUI==0000==");
        // Reads the stored user on every call; when none exists, the fields and views keep
        // whatever they already hold.
        UserEntity user = DbHelper.getUser();
        if (user != null) {
            LogUtils.debug("====initUI==1111==");
            //开学时间
            String enrollment_time = user.getEnrollment_time();
            // This runs on every resume, so a non-empty stored time replaces any date picked in
            // the dialog but not yet submitted.
            if (!StringUtils.isEmpty(enrollment_time)) {
                date = enrollment_time;
                dateText.setText(date);
            }
            //入学城市
            String enrollment_city = user.getEnrollment_city();
            if (!StringUtils.isEmpty(enrollment_city)) {
                address = enrollment_city;
                addressText.setText(address);
                // performClick runs the matching button's listener, which reassigns the same city
                // and highlights that button; any other city, e.g. "杭州市", keeps the text but
                // clears all four highlights.
                if ("北京市".equals(enrollment_city)) {
                    address1Button.performClick();
                } else if ("上海市".equals(enrollment_city)) {
                    address2Button.performClick();
                } else if ("深圳市".equals(enrollment_city)) {
                    address3Button.performClick();
                } else if ("南京市".equals(enrollment_city)) {
                    address4Button.performClick();
                } else {
                    resetAddressButtons();
                }
            }
            //性别
            if (user.getSex() == 2) {
                sex = 2;
                boyButton.setBackgroundResource(R.drawable.btn_update_user_info_sex);
                girlButton.setBackgroundResource(R.drawable.btn_update_user_info_sex_sel);
            } else {
                sex = 1;
                boyButton.setBackgroundResource(R.drawable.btn_update_user_info_sex_sel);
                girlButton.setBackgroundResource(R.drawable.btn_update_user_info_sex);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_update_user_info;
    }

    @Override
    public void initView() {
        boyLayout = (LinearLayout) findViewById(R.id.lin_boy);
        girlLayout = (LinearLayout) findViewById(R.id.lin_gril);
        boyButton = (Button) findViewById(R.id.btn_boy);
        girlButton = (Button) findViewById(R.id.btn_gril);
        dateCard = (CardView) findViewById(R.id.cv_date);
        addressCard = (CardView) findViewById(R.id.cv_address);
        dateText = (TextView) findViewById(R.id.tv_date);
        addressText = (TextView) findViewById(R.id.tv_address);
        address1Button = (Button) findViewById(R.id.btn_address1);
        address2Button = (Button) findViewById(R.id.btn_address2);
        address3Button = (Button) findViewById(R.id.btn_address3);
        address4Button = (Button) findViewById(R.id.btn_address4);
        updateButton = (Button) findViewById(R.id.btn_update);
    }

    @Override
    public void initListener() {
        boyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sex = 1;
                boyButton.setBackgroundResource(R.drawable.btn_update_user_info_sex_sel);
                girlButton.setBackgroundResource(R.drawable.btn_update_user_info_sex);
            }
        });
        girlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sex = 2;
                boyButton.setBackgroundResource(R.drawable.btn_update_user_info_sex);
                girlButton.setBackgroundResource(R.drawable.btn_update_user_info_sex_sel);
            }
        });
        dateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on the current date; the listener is attached after show and
                // only changes the field and label, and nothing is saved until update is pressed.
                BirthdayDialog dialog = BirthdayDialog.newInstance(date);
                dialog.show(getSupportFragmentManager());
                dialog.setListener(new BirthdayDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(String myDate) {
                        date = myDate;
                        dateText.setText(date);
                    }
                });
            }
        });
        addressCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown through a fade transaction under the tag "dialogAddress"; the chosen city
                // is mapped onto the quick buttons the same way updateUI does it.
                AddressDialog addressDialog = AddressDialog.create();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                addressDialog.show(ft, "dialogAddress");
                addressDialog.setListener(new AddressDialog.OnAddressSelectListener() {
                    @Override
                    public void onAddressSelected(String myAddress) {
                        address = myAddress;
                        addressText.setText(address);
                        if ("北京市".equals(myAddress)) {
                            address1Button.performClick();
                        } else if ("上海市".equals(myAddress)) {
                            address2Button.performClick();
                        } else if ("深圳市".equals(myAddress)) {
                            address3Button.performClick();
                        } else if ("南京市".equals(myAddress)) {
                            address4Button.performClick();
                        } else {
                            resetAddressButtons();
                        }
                    }
                });
            }
        });
        address1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                address = "北京市";
                addressText.setText(address);
                // Resetting first and then setting this button's background keeps exactly one
                // quick button highlighted.
                resetAddressButtons();
                address1Button.setBackgroundResource(R.drawable.bg_update_user_info_dis_sel);
            }
        });
        address2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                address = "上海市";
                addressText.setText(address);
                resetAddressButtons();
                address2Button.setBackgroundResource(R.drawable.bg_update_user_info_dis_sel);
            }
        });
        address3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                address = "深圳市";
                addressText.setText(address);
                resetAddressButtons();
                address3Button.setBackgroundResource(R.drawable.bg_update_user_info_dis_sel);
            }
        });
        address4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                address = "南京市";
                addressText.setText(address);
                resetAddressButtons();
                address4Button.setBackgroundResource(R.drawable.bg_update_user_info_dis_sel);
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in the order sex, date, city; the first missing value shows a
                // toast and stops the submit.
                if (sex == 0) {
                    ToastUtils.show("请选择头像...");
                    return;
                }
                if (StringUtils.isEmpty(date)) {
                    ToastUtils.show("请选择入学时间...");
                    return;
                }
                if (StringUtils.isEmpty(address)) {
                    ToastUtils.show("请选择入学城市...");
                    return;
                }
                LogUtils.debug(sex + "==date==" + date + "==address==" + address);
                //修改用户信息
                LoginCodeEntity loginCode = DbHelper.getLoginCode();
                if (loginCode != null) {
                    UserEntity user = DbHelper.getUser();
                    if (user != null) {
                        presenter.submit(loginCode.getToken(), loginCode.getUser_id(),sex,user.getNickname(),date,address);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("");
        // The listeners call presenter.submit, so it is created and attached here; onDestroy
        // detaches it.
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

    /**
     * Restores the unselected background on all four quick buttons.
     */
    private void resetAddressButtons(){
        address1Button.setBackgroundResource(R.drawable.bg_update_user_info_dis);
        address2Button.setBackgroundResource(R.drawable.bg_update_user_info_dis);
        address3Button.setBackgroundResource(R.drawable.bg_update_user_info_dis);
        address4Button.setBackgroundResource(R.drawable.bg_update_user_info_dis);
    }
    @Override
    public void showError(String ErrorMsg) {
        super.showError(ErrorMsg);
        if (!StringUtils.isEmpty(ErrorMsg)) {
            // Only messages shaped "code:text" are acted on, e.g. "-2:expired" gives code -2,
            // which opens LoginActivity and closes this screen; "-2:a:b" splits into three parts
            // and "-2:" into one, so both are ignored.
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
        // Any non-null message shows the toast, writes sex, date and city into the stored user
        // (nickname kept), then refreshes the views from storage.
        if (ErrorMsg != null) {
            ToastUtils.show("更新成功...");
            UserEntity user = DbHelper.getUser();
            if (user != null) {
                //更新用户信息,性别,昵称,开学时间,入学城市
                DbHelper.updateUser(user, sex, user.getNickname(), date, address);
            }
            updateUI();
        }
    }
}
