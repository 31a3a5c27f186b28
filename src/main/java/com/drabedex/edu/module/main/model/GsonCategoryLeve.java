/*
 * Response wrapper extending BaseResult whose data payload is a list of CategoryLeveEntity
 * records, null until set.
 */
package com.drabedex.edu.module.main.model;

import java.util.List;

/***
 * GsonCategoryLeve
 ***/
public class GsonCategoryLeve extends BaseResult {

    List<CategoryLeveEntity> data;

    public List<CategoryLeveEntity> getData() {
        return data;
    }

    public void setData(List<CategoryLeveEntity> data) {
        this.data = data;
    }
}
