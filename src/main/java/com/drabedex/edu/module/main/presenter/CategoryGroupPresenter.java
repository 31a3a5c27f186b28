/*
 * Requests category groups for the given freeTest value and user id, caches a non-empty reply
 * through DbHelper.saveCategoryGroups, and passes the reply to the attached view. The callbacks
 * move the view between loading, content, error and no-network states. Each callback checks
 * isViewAttached first, so a view detached during the request receives no calls.
 */
package com.drabedex.edu.module.main.presenter;

import com.drabedex.edu.module.main.api.ThinkTrainApi;
import com.drabedex.edu.module.main.view.CategoryGroupView;
import com.drabedex.edu.module.main.model.CategoryGroupEntity;
import com.drabedex.edu.module.main.navigation.DbHelper;
import com.drabedex.module.common.base.BasePresenter;
import com.drabedex.module.common.base.RequestCallback;

import java.util.List;

public class CategoryGroupPresenter extends BasePresenter<CategoryGroupView> {
    public void loadCategoryGroups(String freeTest, int userId) {
        // Without an attached view, no request is made and no loading state is shown.
        if (!isViewAttached()) {
            return;
        }
        getView().showLoading();
        ThinkTrainApi.getCategories(freeTest, userId, new RequestCallback<List<CategoryGroupEntity>>() {
            @Override
            public void onSuccess(List<CategoryGroupEntity> categoryGroupEntities) {
                if (isViewAttached()) {
                    // A null or empty reply skips caching and leaves the previous groups in the
                    // database, but it is still passed to the view.
                    if(categoryGroupEntities!=null&&categoryGroupEntities.size()>0){
                        //缓存数据
                        DbHelper.saveCategoryGroups(categoryGroupEntities);
                    }
                    getView().onCategoryGroups(categoryGroupEntities);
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
