/*
 * Callback a view implements to receive one UserEntity, the type GsonUserInfo carries inside its
 * data.
 */
package com.drabedex.edu.module.main.view;

import com.drabedex.edu.module.main.model.UserEntity;
import com.drabedex.module.common.base.BaseView;

/***
 * UserInfoView
 ***/

public interface UserInfoView extends BaseView {
    void onUserInfo(UserEntity obj);
}
