package com.drabedex.edu.module.main.model;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

/***
 * CategoryLeveEntity
 ***/
public class CategoryLeveEntity extends LitePalSupport implements Serializable {

    /**
     * Server id; DbHelper copies it to leve_id, the checkpoint id the screens use.
     */
    private int id;
    private int leve_id;
    /**
     * Category of the level, as the server sends it; DbHelper reads and deletes by this column.
     */
    private int cate_id;
    private String name;
    private String image;
    /**
     * 2 means open; any other value counts as locked.
     */
    private int is_vip;
    private boolean is_pass;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLeve_id() {
        return leve_id;
    }

    public void setLeve_id(int leve_id) {
        this.leve_id = leve_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public boolean isIs_pass() {
        return is_pass;
    }

    public void setIs_pass(boolean is_pass) {
        this.is_pass = is_pass;
    }
}
