/*
 * A serializable user profile stored through LitePal: nickname, a numeric sex code, and enrollment
 * time and city, with accessors that do no checks.
 */
package com.drabedex.edu.module.main.model;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

/***
 * UserEntity
 ***/
public class UserEntity extends LitePalSupport implements Serializable {

    private String nickname;
    /**
     * 0 while unset; DbHelper.updateUser only writes values above 0.
     */
    private int sex;
    /**
     * Enrollment time and city are free text with no enforced date or city format, and each stays
     * null until set.
     */
    private String enrollment_time;
    private String enrollment_city;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getEnrollment_time() {
        return enrollment_time;
    }

    public void setEnrollment_time(String enrollment_time) {
        this.enrollment_time = enrollment_time;
    }

    public String getEnrollment_city() {
        return enrollment_city;
    }

    public void setEnrollment_city(String enrollment_city) {
        this.enrollment_city = enrollment_city;
    }
}
