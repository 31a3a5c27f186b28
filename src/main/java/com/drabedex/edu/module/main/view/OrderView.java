/*
 * Callback pair a view implements for ordering: onOrder gets an OrderEntity, and onProducts gets a
 * list of ProductEntity items.
 */
package com.drabedex.edu.module.main.view;

import com.drabedex.edu.module.main.model.OrderEntity;
import com.drabedex.edu.module.main.model.ProductEntity;
import com.drabedex.module.common.base.BaseView;

import java.util.List;

/***
 * OrderView
 ***/

public interface OrderView extends BaseView {
    void onOrder(OrderEntity obj);

    void onProducts(List<ProductEntity> obj);
}
