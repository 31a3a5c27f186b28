/*
 * Requests the levels of one category for the given freeTest value and user id, caches a non-empty
 * reply, and passes the reply to the attached view. Every callback first checks isViewAttached,
 * and onError and onComplete hide the loading indicator.
 */
package com.drabedex.edu.module.main.presenter;

import com.drabedex.edu.module.main.api.ThinkTrainApi;
import com.drabedex.edu.module.main.view.CategoryLevelView;
import com.drabedex.edu.module.main.model.CategoryLeveEntity;
import com.drabedex.edu.module.main.navigation.DbHelper;
import com.drabedex.module.common.base.BasePresenter;
import com.drabedex.module.common.base.RequestCallback;

import java.util.List;

public class CategoryLevelPresenter extends BasePresenter<CategoryLevelView> {
    /**
     * The callback captures categoryId and reuses it as the cache key, so the saved levels replace
     * only this category's rows.
     */
    public void loadCategoryLevels(int categoryId, String freeTest, int userId) {
        if (!isViewAttached()) {
            return;
        }
        getView().showLoading();
        ThinkTrainApi.getCheckpoints(categoryId, freeTest, userId, new RequestCallback<List<CategoryLeveEntity>>() {
            @Override
            public void onSuccess(List<CategoryLeveEntity> list) {
                if (isViewAttached()) {
                    // A null or empty reply is not cached, so earlier levels for this category
                    // stay in the database; the view still receives the reply.
                    if(list!=null&&list.size()>0){
                        //缓存数据
                        DbHelper.saveCategoryLevels(categoryId,list);
                    }
                    getView().onCategoryLevels(list);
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
