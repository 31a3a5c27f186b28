/*
 * Holds one category group as a LitePal-persistable, serializable record: a cate label, a numeric
 * group_id and the CategoryEntity list under it; GsonCategoryGroup carries a list of these as its
 * payload.
 */
package com.drabedex.edu.module.main.model;

import java.io.Serializable;
import java.util.List;

import org.litepal.crud.LitePalSupport;

/***
 * CategoryGroupEntity
 ***/
public class CategoryGroupEntity extends LitePalSupport implements Serializable {

    private String cate;
    private int group_id;
    /**
     * Null until set; the getter returns this same list instance rather than a copy.
     */
    private List<CategoryEntity> subclass;

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public List<CategoryEntity> getSubclass() {
        return subclass;
    }

    public void setSubclass(List<CategoryEntity> subclass) {
        this.subclass = subclass;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }
}
