/*
 * Drives the two login requests: sendLoginCode asks ThinkTrainApi to send an SMS code to a phone
 * number, and login exchanges the mobile number and code for a LoginCodeEntity. Each callback
 * checks isViewAttached before touching the view. onError and onComplete hide the loading
 * indicator, and onNoNetwork only shows the no-network state. The login result is handed to the
 * view without being written to the database here.
 */
package com.drabedex.edu.module.main.presenter;

import com.drabedex.edu.module.main.api.ThinkTrainApi;
import com.drabedex.edu.module.main.view.LoginView;
import com.drabedex.edu.module.main.model.LoginCodeEntity;
import com.drabedex.module.common.base.BasePresenter;
import com.drabedex.module.common.base.RequestCallback;

public class LoginPresenter extends BasePresenter<LoginView> {
    public void sendLoginCode(String phone) {
        if (!isViewAttached()) {
            return;
        }
        getView().showLoading();
        // The reply to the SMS request is a plain string rather than an entity.
        ThinkTrainApi.sendSmsCode(phone, new RequestCallback<String>() {
            @Override
            public void onSuccess(String res) {
                // The string reply goes to the view's onLoginError through the helper below, and
                // the loading indicator is not hidden on this path.
                deliverLoginError(res);
            }

            // Because it is declared inside the anonymous callback, it can use the presenter's
            // isViewAttached and getView.
            private void deliverLoginError(String res) {
                if (isViewAttached()) {
                    getView().onLoginError(res);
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

    public void login(String mobile, String code) {
        if (!isViewAttached()) {
            return;
        }
        getView().showLoading();
        // The mobile number and code are sent unchanged; this presenter does no validation.
        ThinkTrainApi.login(mobile, code, new RequestCallback<LoginCodeEntity>() {
            @Override
            public void onSuccess(LoginCodeEntity response) {
                if (isViewAttached()) {
                    getView().onLoginCode(response);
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
