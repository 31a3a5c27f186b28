/*
 * Shows the customer-contact screen, whose one button puts a fixed WeChat ID string on the
 * clipboard and tells the user by toast to open WeChat by hand.
 */
package com.drabedex.edu.module.main.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.base.BackBaseActivity;
import com.drabedex.module.common.utils.ToastUtils;

/***
 * ContactCustomerActivity 联系客服
 ***/

public class ContactCustomerActivity extends BackBaseActivity {

    private ImageView ivCopy;

    @Override
    public int getLayoutId() {
        return R.layout.activity_contact_customer;
    }

    @Override
    public void initView() {
        // Only the copy button is bound; the rest of the layout is static.
        ivCopy = findViewById(R.id.btn_iv_copy);
    }

    @Override
    public void initListener() {
        ivCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // Replaces whatever the clipboard held with this plain text.
                cm.setText("example_support");
                ToastUtils.show("微信号已复制，请手动打开微信进行操作");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("联系客服");
    }

}
