package com.drabedex.edu.module.main.model;

import java.util.List;

/***
 * GsonProduct
 ***/
public class GsonProduct extends BaseResult {

    /**
     * Payload list of products; stays null until setData is called.
     */
    List<ProductEntity> data;

    public List<ProductEntity> getData() {
        return data;
    }

    public void setData(List<ProductEntity> data) {
        this.data = data;
    }
}
