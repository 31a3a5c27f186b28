/*
 * Callback GiftCenterActivity implements to learn that its share or rating request returned text.
 */
package com.drabedex.edu.module.main.view;

import com.drabedex.module.common.base.BaseView;

/***
 * SharePraiseView
 ***/

public interface SharePraiseView extends BaseView {
    void onSharePraise(String obj);
}
