/*
 * Response wrapper extending BaseResult whose data payload is one ProductBuyEntity holding the
 * is_buy flag.
 */
package com.drabedex.edu.module.main.model;

/***
 * GsonProductBuy
 ***/
public class GsonProductBuy extends BaseResult {

    ProductBuyEntity data;

    public ProductBuyEntity getData() {
        return data;
    }

    public void setData(ProductBuyEntity data) {
        this.data = data;
    }
}
