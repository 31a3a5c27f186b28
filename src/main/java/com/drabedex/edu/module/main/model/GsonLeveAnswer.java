/*
 * Response wrapper extending BaseResult whose data is one LeveAnswerData: a checkpoint plus its
 * questions.
 */
package com.drabedex.edu.module.main.model;

/***
 * GsonLeveAnswer
 ***/
public class GsonLeveAnswer extends BaseResult {

    LeveAnswerData data;

    public LeveAnswerData getData() {
        return data;
    }

    public void setData(LeveAnswerData data) {
        this.data = data;
    }
}
