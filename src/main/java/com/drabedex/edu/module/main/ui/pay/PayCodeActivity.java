/*
 * Screen that only inflates its payment-code layout on top of the shared back-button base
 * activity; its view and listener hooks are left empty, so it adds no behavior of its own.
 */
package com.drabedex.edu.module.main.ui.pay;

import android.os.Bundle;

import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.base.BackBaseActivity;

public class PayCodeActivity extends BackBaseActivity {


    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

}
