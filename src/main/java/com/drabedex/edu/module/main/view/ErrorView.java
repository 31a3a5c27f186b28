/*
 * Callback a view implements to receive an error as a string.
 */
package com.drabedex.edu.module.main.view;

import com.drabedex.module.common.base.BaseView;

/***
 * ErrorView
 ***/

public interface ErrorView extends BaseView {
    void onError(String obj);
}
