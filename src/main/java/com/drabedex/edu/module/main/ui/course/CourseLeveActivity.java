/*
 * Lists the levels of one category, passed as the "item" extra, in a three-column grid and routes
 * each tap to an answer screen, the VIP screen or login. A per-category preference flag decides
 * whether levels come from the local DbHelper cache or from CategoryLevelPresenter. Both sources
 * end in onCategoryLevels, which refills the list. A broadcast receiver reloads after login or
 * payment, and errors with code -2 or -3 send the user to login.
 */
package com.drabedex.edu.module.main.ui.course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.base.BackBaseActivity;
import com.drabedex.edu.module.main.adapter.CategoryLevelAdapter;
import com.drabedex.edu.module.main.presenter.CategoryLevelPresenter;
import com.drabedex.edu.module.main.view.CategoryLevelView;
import com.drabedex.edu.module.main.model.CategoryEntity;
import com.drabedex.edu.module.main.model.CategoryLeveEntity;
import com.drabedex.edu.module.main.model.LoginCodeEntity;
import com.drabedex.edu.module.main.navigation.DbHelper;
import com.drabedex.edu.module.main.navigation.PreferenceHelper;
import com.drabedex.edu.module.main.ui.pay.VipActivity;
import com.drabedex.edu.module.main.ui.user.LoginActivity;
import com.drabedex.module.common.utils.StringUtils;
import com.drabedex.module.common.widget.adapter.recycler.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CourseLeveActivity extends BackBaseActivity implements CategoryLevelView {
    private String title;
    RecyclerView recyclerView;
    private CategoryEntity category;
    private CategoryLevelAdapter adapter;
    /**
     * Handed to the adapter at construction and refilled in place, so the adapter is only
     * notified, never replaced.
     */
    private List<CategoryLeveEntity> levelList = new ArrayList<>();
    LoginPayReceiver receiver;
    private CategoryLevelPresenter presenter;
    @Override
    public int getLayoutId() {
        return R.layout.activity_course_leve;
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(manager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title=getIntent().getStringExtra("title");
        category = (CategoryEntity) getIntent().getSerializableExtra("item");
        titleView.setText(title);
        adapter = new CategoryLevelAdapter(context, levelList, R.layout.item_course_leve);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<CategoryLeveEntity>() {
            @Override
            public void onItemClick(View view, int position, int layoutPosition, final CategoryLeveEntity t) {
                LoginCodeEntity mUser= DbHelper.getLoginCode();
                if(mUser!=null){
                    boolean isPraise=PreferenceHelper.isUserPraised(mUser.getUser_id());
                    if(isPraise&&(t.getLeve_id()==3||t.getLeve_id()==4||t.getLeve_id()==5||t.getLeve_id()==29||t.getLeve_id()==30)){
                        if(t.getIs_vip()==2){
                            Intent intent = new Intent(context, CourseLeveAnswerActivity.class);
                            intent.putExtra("cate_id", t.getLeve_id());
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(context, VipActivity.class);
                            startActivity(intent);
                        }
                    }else{
                        Intent intent = new Intent(context, CourseLeveAnswerActivity.class);
                        intent.putExtra("cate_id", t.getLeve_id());
                        startActivity(intent);
                    }
                }else{
                    if(t.getLeve_id()==3||t.getLeve_id()==4||t.getLeve_id()==5||t.getLeve_id()==29||t.getLeve_id()==30){
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(context, CourseLeveAnswerActivity.class);
                        intent.putExtra("cate_id", t.getLeve_id());
                        startActivity(intent);
                    }
                }
            }
        });

        // The adapter must exist before loadLevels, since onCategoryLevels notifies it, and the
        // presenter must be attached before loadLevels may call it.
        registerPayReceiver();
        presenter = new CategoryLevelPresenter();
        presenter.attachView(this);
        loadLevels();
    }

    @Override
    public void onResume() {
        // Redraws the rows on returning from the screens that item clicks open.
        super.onResume();
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerPayReceiver in onCreate; detaching stops presenter results from
        // reaching this activity.
        unregisterReceiver(receiver);
        presenter.detachView();
    }

    /**
     * When the category's flag reads as not shown, cached levels are applied at once. Otherwise
     * the presenter loads them with the user's token and id, or with "" and 0 when nobody is
     * logged in.
     */
    private void loadLevels(){
        boolean isLoad= PreferenceHelper.isCourseLevelUiShown(category.getCat_id());
        if(!isLoad){
            onCategoryLevels(DbHelper.getCategoryLevels(category.getCat_id()));
        }else{
            LoginCodeEntity mUser= DbHelper.getLoginCode();
            if(mUser!=null){
                presenter.loadCategoryLevels(category.getCat_id(),mUser.getToken(),mUser.getUser_id());
            }else{
                presenter.loadCategoryLevels(category.getCat_id(),"",0);
            }
        }

    }

    @Override
    public void showError(String msg) {
        super.showError(msg);
        if(!StringUtils.isEmpty(msg)){
            // Expects "code:message" with exactly one colon. For example, "-2:expired" gives code
            // -2, opens login and finishes, while "-2:a:b" splits into three parts and is ignored.
            String [] s=msg.split(":");
            if(s!=null&&s.length==2){
                int result=StringUtils.toInt(s[0]);
                if( result== -2 ||result== -3){
                    Intent intent=new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onCategoryLevels(List<CategoryLeveEntity> list) {
        // A null or empty result leaves the list and flag unchanged; a non-empty one writes 100 to
        // the flag and replaces the whole list.
        if(list!=null&&list.size()>0){
            PreferenceHelper.setCourseLevelUiShown(category.getCat_id(),100);
            levelList.clear();
            levelList.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    private void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("zfb_vip_guli_action");
        filter.addAction("com.drabedex.edu.wxapi.WXPayEntryActivity");
        filter.addAction("com.drabedex.edu.USER_LOGINED");
        receiver=new LoginPayReceiver();
        registerReceiver(receiver, filter);
    }

    @Override
    public void initListener() {}

    /**
     * Each handled action writes 0 to the category's flag before calling loadLevels, which reads
     * that flag to choose its source. The third action does this only when its "PAYCODE" extra is
     * "0".
     */
    class LoginPayReceiver extends BroadcastReceiver {//登录和支付监听
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.drabedex.edu.USER_LOGINED".equals(action)) {
                PreferenceHelper.setCourseLevelUiShown(category.getCat_id(),0);
                loadLevels();
            } else if ("zfb_vip_guli_action".equals(action)) {//支付宝支付成功
                PreferenceHelper.setCourseLevelUiShown(category.getCat_id(),0);
                loadLevels();
            }else if("com.drabedex.edu.wxapi.WXPayEntryActivity".equals(action)){//微信支付成功
                String code=intent.getStringExtra("PAYCODE");
                if("0".equals(code)){
                    PreferenceHelper.setCourseLevelUiShown(category.getCat_id(),0);
                    loadLevels();
                }
            }
        }
    }
}
