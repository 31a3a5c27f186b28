/*
 * Response wrapper extending BaseResult whose data payload is one OrderEntity carrying an
 * order_sn.
 */
package com.drabedex.edu.module.main.model;

/***
 * GsonOrder
 ***/
public class GsonOrder extends BaseResult {

    OrderEntity data;

    public OrderEntity getData() {
        return data;
    }

    public void setData(OrderEntity data) {
        this.data = data;
    }
}
