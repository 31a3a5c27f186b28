/*
 * Serializable holder of the is_buy flag, the payload of GsonProductBuy; the flag is false until
 * set.
 */
package com.drabedex.edu.module.main.model;

import java.io.Serializable;

/***
 * ProductBuyEntity
 ***/
public class ProductBuyEntity implements Serializable {

    boolean is_buy;

    public boolean isIs_buy() {
        return is_buy;
    }

    public void setIs_buy(boolean is_buy) {
        this.is_buy = is_buy;
    }
}
