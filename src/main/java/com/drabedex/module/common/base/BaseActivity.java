/*
 * The base for activity screens, which also serves as the BaseView a presenter reports to. Loading
 * and content hooks do nothing unless overridden; missing network and error messages appear as
 * toasts.
 */
package com.drabedex.module.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.drabedex.module.common.utils.StringUtils;
import com.drabedex.module.common.utils.ToastUtils;

/***
 * BaseActivity: sets the layout, then initView and initListener
 ***/
public abstract class BaseActivity extends FragmentActivity implements BaseView {
    protected Context context;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout and init hooks run, so subclasses can use context inside initView
        // and initListener.
        context = this;
        setContentView(getLayoutId());
        // Views must exist before initListener attaches to them, so this order must be kept.
        initView();
        initListener();
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showContent() {
    }

    @Override
    public void showNoNetwork() {
        ToastUtils.show("网络不可用,请检查网络...");
    }

    @Override
    public void showError(String message) {
        // Messages that StringUtils counts as empty show no toast, so a failure without text stays
        // silent.
        if (!StringUtils.isEmpty(message)) {
            ToastUtils.show(message);
        }
    }
}
