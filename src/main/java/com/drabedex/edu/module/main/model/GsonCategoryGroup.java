/*
 * Response wrapper extending BaseResult whose data payload is a list of CategoryGroupEntity
 * groups, null until set.
 */
package com.drabedex.edu.module.main.model;

import java.util.List;

/***
 * GsonCategoryGroup
 ***/
public class GsonCategoryGroup extends BaseResult {

    List<CategoryGroupEntity> data;

    public List<CategoryGroupEntity> getData() {
        return data;
    }

    public void setData(List<CategoryGroupEntity> data) {
        this.data = data;
    }
}
