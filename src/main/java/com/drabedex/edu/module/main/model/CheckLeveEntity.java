package com.drabedex.edu.module.main.model;

import java.io.Serializable;
import java.util.List;

import org.litepal.crud.LitePalSupport;

/***
 * CheckLeveEntity
 ***/
public class CheckLeveEntity extends LitePalSupport implements Serializable {

    /**
     * Server id; DbHelper copies it to checkpoint_id, the key it stores and reads by.
     */
    private int id;
    private int checkpoint_id;
    private int cate_id;
    private String name;
    /**
     * Not columns: DbHelper stores them in their own tables and puts them back on read.
     */
    private List<TipsAudioEntity> tips_audio;
    private CategoryAnswerEntity cate_info;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCheckpoint_id() {
        return checkpoint_id;
    }

    public void setCheckpoint_id(int checkpoint_id) {
        this.checkpoint_id = checkpoint_id;
    }

    public int getCate_id() {
        return cate_id;
    }

    public void setCate_id(int cate_id) {
        this.cate_id = cate_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<TipsAudioEntity> getTips_audio() {
        return tips_audio;
    }

    public void setTips_audio(List<TipsAudioEntity> tips_audio) {
        this.tips_audio = tips_audio;
    }

    public CategoryAnswerEntity getCate_info() {
        return cate_info;
    }

    public void setCate_info(CategoryAnswerEntity cate_info) {
        this.cate_info = cate_info;
    }
}
