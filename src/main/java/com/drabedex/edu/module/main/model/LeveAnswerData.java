/*
 * Serializable payload of GsonLeveAnswer that pairs one CheckLeveEntity checkpoint with the
 * QuestionLeveEntity items in question_list. Both fields stay null until set, and the list getter
 * hands back the stored instance itself.
 */
package com.drabedex.edu.module.main.model;

import java.io.Serializable;
import java.util.List;

/***
 * LeveAnswerData
 ***/
public class LeveAnswerData implements Serializable {

    CheckLeveEntity checkpoint;
    List<QuestionLeveEntity> question_list;

    public CheckLeveEntity getCheckpoint() {
        return checkpoint;
    }

    public void setCheckpoint(CheckLeveEntity checkpoint) {
        this.checkpoint = checkpoint;
    }

    public List<QuestionLeveEntity> getQuestion_list() {
        return question_list;
    }

    public void setQuestion_list(List<QuestionLeveEntity> question_list) {
        this.question_list = question_list;
    }
}
