/*
 * Handles two shop requests through ThinkTrainApi: loadProducts fetches the product list, and
 * createOrder submits an order and returns the created OrderEntity. Both follow the same pattern:
 * a view check on entry, showLoading before the request, and a success result passed straight to
 * the view. onError shows the message and hides loading, onComplete shows content and hides
 * loading, and onNoNetwork shows the no-network state. Neither result is cached locally.
 */
package com.drabedex.edu.module.main.presenter;

import com.drabedex.edu.module.main.api.ThinkTrainApi;
import com.drabedex.edu.module.main.view.OrderView;
import com.drabedex.edu.module.main.model.OrderEntity;
import com.drabedex.edu.module.main.model.ProductEntity;
import com.drabedex.module.common.base.BasePresenter;
import com.drabedex.module.common.base.RequestCallback;

import java.util.List;

public class ProductOrderPresenter extends BasePresenter<OrderView> {
    public void loadProducts() {
        // Without an attached view, the request is skipped entirely.
        if (!isViewAttached()) {
            return;
        }
        getView().showLoading();
        ThinkTrainApi.getProducts(new RequestCallback<List<ProductEntity>>() {
            @Override
            public void onSuccess(List<ProductEntity> productEntities) {
                if (isViewAttached()) {
                    // The product list is forwarded as received, even when it is null or empty.
                    getView().onProducts(productEntities);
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

    public void createOrder(String token, int id, int type, String remark) {
        if (!isViewAttached()) {
            return;
        }
        getView().showLoading();
        // The token, product id, type and remark are passed through unchanged; this presenter does
        // not check them.
        ThinkTrainApi.createOrder(token, id, type, remark, new RequestCallback<OrderEntity>() {
            @Override
            public void onSuccess(OrderEntity orderEntity) {
                if (isViewAttached()) {
                    // The order is forwarded as received, without a null check.
                    getView().onOrder(orderEntity);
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
