/*
 * Sends the user's profile fields (sex, nickname, enrollment time and city), together with a key
 * and user id, to ThinkTrainApi.saveUserInfo and reports the outcome to an ErrorView. The local
 * user row is not updated here.
 */
package com.drabedex.edu.module.main.presenter;

import com.drabedex.edu.module.main.api.ThinkTrainApi;
import com.drabedex.edu.module.main.view.ErrorView;
import com.drabedex.module.common.base.BasePresenter;
import com.drabedex.module.common.base.RequestCallback;

public class SubmitPresenter extends BasePresenter<ErrorView> {
    public void submit(String key, int userId, int sex, String nickname, String enrollmentTime, String enrollmentCity) {
        if (!isViewAttached()) {
            return;
        }
        getView().showLoading();
        // All six values are passed through unchanged, including a sex of 0 or empty strings.
        ThinkTrainApi.saveUserInfo(key, userId, sex, nickname, enrollmentTime, enrollmentCity, new RequestCallback<String>() {
            @Override
            public void onSuccess(String res) {
                // On success the string reply is delivered through the view's onError method,
                // while failures go to showError.
                deliverError(res);
            }

            private void deliverError(String res) {
                if (isViewAttached()) {
                    getView().onError(res);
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
