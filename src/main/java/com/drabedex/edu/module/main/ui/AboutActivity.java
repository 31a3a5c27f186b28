/*
 * Shows a static about page. The background image is sized to fill the screen width at its fixed
 * aspect ratio. The start-study button opens CourseListActivity and finishes this screen, so Back
 * does not return here.
 */
package com.drabedex.edu.module.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.base.BackBaseActivity;
import com.drabedex.edu.module.main.ui.course.CourseListActivity;
import com.drabedex.module.common.utils.ScreenUtils;
import com.drabedex.module.common.glide.GlideImageLoader;

/***
 * AboutActivity 关于我们
 ***/

public class AboutActivity extends BackBaseActivity {

    private ImageView ivBg;
    private ImageView ivStart;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initView() {
        ivBg = findViewById(R.id.iv_bg);
        ivStart = findViewById(R.id.btn_iv_start_study);
    }

    @Override
    public void initListener() {
        ivStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CourseListActivity.class);
                AboutActivity.this.startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("关于我们");
        // 按背景图 1125x3234 的比例铺满屏幕宽度
        ivBg.getLayoutParams().width=ScreenUtils.getScreenWidth(context);
        // Multiplies before the integer divide to keep precision, e.g. a 1080-pixel-wide screen
        // gives 1080*3234/1125 = 3104 pixels high.
        ivBg.getLayoutParams().height=ScreenUtils.getScreenWidth(context)* 3234 / 1125;
        GlideImageLoader.loadImageObject(R.drawable.bg_about_us,ivBg);
    }

}
