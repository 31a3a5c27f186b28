/*
 * Lists question-bank categories in groups, loading them from the local database or through the
 * presenter depending on a stored flag. Tapping a sub-item opens the level list when the item's
 * is_vip value is 2. Otherwise it opens the VIP page when a login is stored, or the login page
 * when none is. A receiver listens for login and payment broadcasts, resets the flag and reloads
 * the list.
 */
package com.drabedex.edu.module.main.ui.course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.adapter.CategoryGroupAdapter;
import com.drabedex.edu.module.main.base.BackBaseActivity;
import com.drabedex.edu.module.main.presenter.CategoryGroupPresenter;
import com.drabedex.edu.module.main.view.CategoryGroupView;
import com.drabedex.edu.module.main.model.CategoryEntity;
import com.drabedex.edu.module.main.model.CategoryGroupEntity;
import com.drabedex.edu.module.main.model.LoginCodeEntity;
import com.drabedex.edu.module.main.navigation.DbHelper;
import com.drabedex.edu.module.main.navigation.PreferenceHelper;
import com.drabedex.edu.module.main.ui.pay.VipActivity;
import com.drabedex.edu.module.main.ui.user.LoginActivity;
import com.drabedex.module.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的题库列表页面
 */
public class CourseListActivity extends BackBaseActivity implements CategoryGroupView {
    private RecyclerView recyclerView;
    private CategoryGroupAdapter adapter;

    /**
     * Handed to the adapter in onCreate. onCategoryGroups clears and refills this same list rather
     * than replacing it, so the adapter's reference still sees the new data after
     * notifyDataSetChanged.
     */
    private List<CategoryGroupEntity> categories = new ArrayList<>();
    private CategoryGroupPresenter presenter;
    LoginPayReceiver loginReceiver;

    private RelativeLayout vipLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_list;
    }

    @Override
    public void initView() {
        vipLayout = (RelativeLayout) findViewById(R.id.rel_jstk);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // 创建一个线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // 设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void initListener() {
        vipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, VipActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("我的题库");
        adapter = new CategoryGroupAdapter(context, categories, R.layout.item_course_list);
        // recyclerView is assigned in initView, so it must already be bound when this line runs.
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new CategoryGroupAdapter.ItemClickListener() {
            @Override
            public void onSubItemClick(int subposition, CategoryGroupEntity item, CategoryEntity categoryEntity) {
                // Only is_vip 2 opens CourseLeveActivity. Its title extra is the level followed by
                // the group name with no separator, and the whole category entity is passed as
                // item.
                if (categoryEntity.getIs_vip() == 2) {
                    Intent intent = new Intent(context, CourseLeveActivity.class);
                    intent.putExtra("title", categoryEntity.getLevel()+item.getCate());
                    intent.putExtra("item", categoryEntity);
                    startActivity(intent);
                } else {
                    LoginCodeEntity loginCode = DbHelper.getLoginCode();
                    if (loginCode != null) {
                        Intent intent = new Intent(context, VipActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        // Registered here and unregistered in onDestroy. The presenter is attached before
        // loadCategories so a presenter-driven load has a view.
        registerReceivers();
        presenter = new CategoryGroupPresenter();
        presenter.attachView(this);
        loadCategories();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(loginReceiver);
        presenter.detachView();
    }

    private void loadCategories() {
        // While the list flag is not set, cached groups from the local database are shown at once.
        // Once it is set, the presenter loads them with the stored token and user id, or with an
        // empty token and user id 0 when no login is stored.
        if (!PreferenceHelper.isCourseListUiShown()) {
            List<CategoryGroupEntity> categoryGroups = DbHelper.getCategoryGroups();
            onCategoryGroups(categoryGroups);
        } else {
            LoginCodeEntity loginCode = DbHelper.getLoginCode();
            if (loginCode != null) {
                presenter.loadCategoryGroups(loginCode.getToken(), loginCode.getUser_id());
            } else {
                presenter.loadCategoryGroups("", 0);
            }
        }
    }

    @Override
    public void showError(String message) {
        // Uses the same rule as the level screen: a two-part code:text message whose code is -2 or
        // -3 opens LoginActivity and finishes this screen.
        super.showError(message);
        if (!StringUtils.isEmpty(message)) {
            String[] s = message.split(":");
            if (s != null && s.length == 2) {
                int code = StringUtils.toInt(s[0]);
                if (code == -2 || code == -3) {
                    startActivity(new Intent(context, LoginActivity.class));
                    finish();
                }
            }
        }
    }

    @Override
    public void onCategoryGroups(List<CategoryGroupEntity> result) {
        // A null or empty result changes nothing, so the list and the flag stay as they were. A
        // non-empty result stores 100 in the flag and replaces the list contents.
        if (result != null && result.size() > 0) {
            PreferenceHelper.setCourseListUiShown(100);
            categories.clear();
            categories.addAll(result);
            adapter.notifyDataSetChanged();
        }
    }

    private void registerReceivers() {
        String ACTION_ZFBVIP_GULISTART = "zfb_vip_guli_action";
        String ACTION_WXPAYENTRY = "com.drabedex.edu.wxapi.WXPayEntryActivity";
        String ACTION_USER_LOGINED = "com.drabedex.edu.USER_LOGINED";
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_ZFBVIP_GULISTART);
        intentFilter.addAction(ACTION_WXPAYENTRY);
        intentFilter.addAction(ACTION_USER_LOGINED);
        loginReceiver = new LoginPayReceiver();
        registerReceiver(loginReceiver, intentFilter);
    }

    class LoginPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A login broadcast and the zfb action always reset the flag with 0 and reload. The
            // WXPayEntryActivity action does so only when its PAYCODE extra equals "0", so any
            // other pay code or a missing extra leaves the list untouched.
            String action = intent.getAction();
            if ("com.drabedex.edu.USER_LOGINED".equals(action)) {
                PreferenceHelper.setCourseListUiShown(0);
                loadCategories();
            } else if ("zfb_vip_guli_action".equals(action)) {
                PreferenceHelper.setCourseListUiShown(0);
                loadCategories();
            } else if ("com.drabedex.edu.wxapi.WXPayEntryActivity".equals(action)) {
                String paycode = intent.getStringExtra("PAYCODE");
                if ("0".equals(paycode)) {
                    PreferenceHelper.setCourseListUiShown(0);
                    loadCategories();
                }
            }
        }
    }
}
