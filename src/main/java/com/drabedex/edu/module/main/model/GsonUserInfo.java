/*
 * Response wrapper extending BaseResult with an extra level of nesting: data is a GsonUserData
 * whose user field holds the UserEntity, so readers go through getData().getUser() and must expect
 * null at either step.
 */
package com.drabedex.edu.module.main.model;

import java.io.Serializable;

/***
 * GsonUserInfo
 ***/
public class GsonUserInfo extends BaseResult {
    GsonUserData data;

    public GsonUserData getData() {
        return data;
    }

    public void setData(GsonUserData data) {
        this.data = data;
    }

    public class GsonUserData implements Serializable {
        UserEntity user;

        public UserEntity getUser() {
            return user;
        }

        public void setUser(UserEntity user) {
            this.user = user;
        }
    }
}
