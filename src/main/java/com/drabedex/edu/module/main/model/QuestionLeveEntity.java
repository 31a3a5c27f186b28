/*
 * A serializable checkpoint question stored through LitePal, whose content, options and answers
 * are each kept as a list of strings.
 */
package com.drabedex.edu.module.main.model;

import java.io.Serializable;
import java.util.List;

import org.litepal.crud.LitePalSupport;

/***
 * QuestionLeveEntity
 ***/
public class QuestionLeveEntity extends LitePalSupport implements Serializable {

    /**
     * Checkpoint of the question, as the server sends it; DbHelper reads and deletes by this
     * column.
     */
    private int checkpoint_id;
    /**
     * Each list stays null until set. No length or match between option and answer is checked
     * here, so a consistent question depends entirely on the data given.
     */
    private List<String> content;
    private List<String> option;
    private List<String> answer;

    public List<String> getContent() {
        return content;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }

    public List<String> getOption() {
        return option;
    }

    public void setOption(List<String> option) {
        this.option = option;
    }

    public List<String> getAnswer() {
        return answer;
    }

    public void setAnswer(List<String> answer) {
        this.answer = answer;
    }
}
