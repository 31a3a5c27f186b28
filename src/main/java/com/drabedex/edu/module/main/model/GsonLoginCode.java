/*
 * Response wrapper extending BaseResult whose data payload is one LoginCodeEntity, null until set.
 */
package com.drabedex.edu.module.main.model;

/***
 * GsonLoginCode
 ***/
public class GsonLoginCode extends BaseResult {

    LoginCodeEntity data;

    public LoginCodeEntity getData() {
        return data;
    }

    public void setData(LoginCodeEntity data) {
        this.data = data;
    }
}
