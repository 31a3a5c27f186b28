package com.drabedex.edu.module.main.model;

import java.io.Serializable;

/***
 * BaseResult
 ***/
public class BaseResult implements Serializable {

    /**
     * 0 is success; any other code goes to the caller as "code:msg".
     */
    int code;
    String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
