/*
 * loadText posts key, code and type to ThinkTrainApi.savePraise and forwards the string reply to
 * the view's onSharePraise. Every callback checks isViewAttached. onError and onComplete hide the
 * loading indicator, and onNoNetwork shows the no-network state.
 */
package com.drabedex.edu.module.main.presenter;

import com.drabedex.edu.module.main.api.ThinkTrainApi;
import com.drabedex.edu.module.main.view.SharePraiseView;
import com.drabedex.module.common.base.BasePresenter;
import com.drabedex.module.common.base.RequestCallback;

public class TextPresenter extends BasePresenter<SharePraiseView> {
    public void loadText(String key, int code, int type) {
        if (!isViewAttached()) {
            return;
        }
        getView().showLoading();
        // Only the string reply is used; the share and praise flags in PreferenceHelper are not
        // written here.
        ThinkTrainApi.savePraise(key, code, type, new RequestCallback<String>() {
            @Override
            public void onSuccess(String res) {
                deliverSharePraise(res);
            }

            // Keeps the isViewAttached check for the success path in one place.
            private void deliverSharePraise(String res) {
                if (isViewAttached()) {
                    getView().onSharePraise(res);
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
