/*
 * Requests the user's profile for the given freeTest value and user id and passes the resulting
 * UserEntity to the attached view. Unlike the category presenters, it does not cache the reply,
 * since DbHelper.saveUser is not called here. Each callback checks isViewAttached before using the
 * view.
 */
package com.drabedex.edu.module.main.presenter;

import com.drabedex.edu.module.main.api.ThinkTrainApi;
import com.drabedex.edu.module.main.view.UserInfoView;
import com.drabedex.edu.module.main.model.UserEntity;
import com.drabedex.module.common.base.BasePresenter;
import com.drabedex.module.common.base.RequestCallback;

public class UserPresenter extends BasePresenter<UserInfoView> {
    public void loadUser(String freeTest, int userId) {
        if (!isViewAttached()) {
            return;
        }
        // The loading indicator shown here is hidden by onError or onComplete, not by onSuccess or
        // onNoNetwork.
        getView().showLoading();
        ThinkTrainApi.getUserInfo(freeTest, userId, new RequestCallback<UserEntity>() {
            @Override
            public void onSuccess(UserEntity userEntity) {
                if (isViewAttached()) {
                    getView().onUserInfo(userEntity);
                }
            }

            @Override
            public void onError(String message) {
                if (isViewAttached()) {
                    getView().showError(message);
                    getView().hideLoading();
                }
            }

            @Override
            public void onComplete() {
                if (isViewAttached()) {
                    getView().showContent();
                    getView().hideLoading();
                }
            }

            @Override
            public void onNoNetwork() {
                if (isViewAttached()) {
                    getView().showNoNetwork();
                }
            }
        });
    }
}
