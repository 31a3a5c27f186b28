/*
 * A serializable record stored through LitePal that pairs a category id with its level and cate
 * text. A checkpoint holds one as its cate_info. Its accessors only read and write fields, with no
 * checks.
 */
package com.drabedex.edu.module.main.model;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

/***
 * CategoryAnswerEntity
 ***/
public class CategoryAnswerEntity extends LitePalSupport implements Serializable {

    /**
     * Set by DbHelper from the checkpoint's cate_id; one row per category.
     */
    private int cat_id;
    /**
     * Both text fields stay null until set, and nothing here checks their form.
     */
    private String level;
    private String cate;

    public int getCat_id() {
        return cat_id;
    }

    public void setCat_id(int cat_id) {
        this.cat_id = cat_id;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }
}
