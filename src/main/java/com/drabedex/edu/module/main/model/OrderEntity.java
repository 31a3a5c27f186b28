/*
 * Serializable holder for a single order_sn string, the payload of GsonOrder and of
 * OrderView.onOrder.
 */
package com.drabedex.edu.module.main.model;

import java.io.Serializable;

/***
 * OrderEntity
 ***/
public class OrderEntity implements Serializable {

    String order_sn;

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

}
