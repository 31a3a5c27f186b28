/*
 * A serializable product as the server describes it, carried in GsonProduct's data list. It does
 * not extend LitePalSupport, so this class adds no local table for it.
 */
package com.drabedex.edu.module.main.model;

import java.io.Serializable;

/***
 * ProductEntity
 ***/
public class ProductEntity implements Serializable {

    /**
     * Prices are kept as the server's text; price must be numeric, VipActivity parses it.
     */
    int id;
    String desc;
    /**
     * Both prices arrive as text exactly as sent, for example "19.9", so any parse failure happens
     * in the code that reads them, not here.
     */
    String price;
    String original_price;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(String original_price) {
        this.original_price = original_price;
    }
}
