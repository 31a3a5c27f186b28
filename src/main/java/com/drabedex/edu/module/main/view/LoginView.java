/*
 * Callback pair for login: one method receives the LoginCodeEntity on success, the other an error
 * string.
 */
package com.drabedex.edu.module.main.view;

import com.drabedex.edu.module.main.model.LoginCodeEntity;
import com.drabedex.module.common.base.BaseView;

/***
 * LoginView
 ***/

public interface LoginView extends BaseView {
    void onLoginCode(LoginCodeEntity obj);

    void onLoginError(String obj);
}
