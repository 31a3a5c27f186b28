/*
 * Fetches the questions of one checkpoint, stores a non-null reply with DbHelper.saveLevelAnswer,
 * and forwards it to the attached view. The view's loading, content, error and no-network states
 * follow the callbacks, and every callback checks isViewAttached, so nothing reaches a detached
 * view.
 */
package com.drabedex.edu.module.main.presenter;

import com.drabedex.edu.module.main.api.ThinkTrainApi;
import com.drabedex.edu.module.main.view.LevelAnswerView;
import com.drabedex.edu.module.main.model.LeveAnswerData;
import com.drabedex.edu.module.main.navigation.DbHelper;
import com.drabedex.module.common.base.BasePresenter;
import com.drabedex.module.common.base.RequestCallback;

public class LevelAnswerPresenter extends BasePresenter<LevelAnswerView> {
    public void loadLevelAnswer(int checkpointId) {
        if (!isViewAttached()) {
            return;
        }
        getView().showLoading();
        ThinkTrainApi.getQuestion(checkpointId, new RequestCallback<LeveAnswerData>() {
            @Override
            public void onSuccess(LeveAnswerData leveAnswerData) {
                if (isViewAttached()) {
                    // saveLevelAnswer writes only when the reply has a checkpoint and questions,
                    // so this null check is the first of two guards.
                    if (leveAnswerData != null) {
                        //存储数据
                        DbHelper.saveLevelAnswer(leveAnswerData);
                    }
                    // The view gets the server object in the order it was received, not the
                    // shuffled copy that DbHelper.getLevelAnswer returns from the cache.
                    getView().onLevelAnswer(leveAnswerData);
                }
            }

            @Override
            public void onError(String message) {
                if (isViewAttached()) {

                    getView().showError(message);
                    // Only onError and onComplete hide the loading indicator; onSuccess leaves it
                    // to onComplete.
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
