package com.drabedex.edu.module.main.model;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

/***
 * TipsAudioEntity
 ***/
public class TipsAudioEntity extends LitePalSupport implements Serializable {

    /**
     * Set by DbHelper from the owning checkpoint; the key tips are read and deleted by.
     */
    private int checkpoint_id;
    private String audio;
    private String text;

    public int getCheckpoint_id() {
        return checkpoint_id;
    }

    public void setCheckpoint_id(int checkpoint_id) {
        this.checkpoint_id = checkpoint_id;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
