package com.drabedex.edu.module.main.model;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

/***
 * CategoryEntity
 ***/
public class CategoryEntity extends LitePalSupport implements Serializable {

    /**
     * Server id; DbHelper copies it to cat_id, the key the level screens use.
     */
    private int id;
    private int cat_id;
    /**
     * Position of the owning group (from 1), the link DbHelper rebuilds groups by.
     */
    private int group_id;
    private String level;
    private String image;
    /**
     * 2 means open; any other value shows the lock.
     */
    private int is_vip;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCat_id() {
        return cat_id;
    }

    public void setCat_id(int cat_id) {
        this.cat_id = cat_id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }
}
