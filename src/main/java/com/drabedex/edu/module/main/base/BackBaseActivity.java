/*
 * Base for screens with a toolbar back arrow. After the parent onCreate it lays content out behind
 * the status bar with light icons on Lollipop and later, makes the back arrow finish the screen,
 * and exposes the title view to subclasses.
 */
package com.drabedex.edu.module.main.base;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.edu.module.main.R;
import com.drabedex.module.common.base.BaseActivity;

public abstract class BackBaseActivity extends BaseActivity {

    public ImageView backButton;
    public TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(option);
        }
        // These ids are looked up right after super.onCreate, so the layout holding them must
        // already be set; a missing back view makes the listener setup below throw.
        backButton = (ImageView) findViewById(R.id.iv_toolbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
    }
}
