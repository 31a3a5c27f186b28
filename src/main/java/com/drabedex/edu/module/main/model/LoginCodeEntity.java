/*
 * A serializable record stored through LitePal that holds a login token and the numeric id of the
 * user it belongs to.
 */
package com.drabedex.edu.module.main.model;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

/***
 * LoginCodeEntity
 ***/
public class LoginCodeEntity extends LitePalSupport implements Serializable {

    /**
     * The token stays null and user_id stays 0 until they are set.
     */
    private String token;
    private int user_id;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
