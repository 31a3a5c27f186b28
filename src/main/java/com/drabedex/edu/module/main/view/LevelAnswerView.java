/*
 * Callback a view implements to receive one LeveAnswerData: a checkpoint plus its question list.
 */
package com.drabedex.edu.module.main.view;

import com.drabedex.edu.module.main.model.LeveAnswerData;
import com.drabedex.module.common.base.BaseView;

/***
 * LevelAnswerView
 ***/

public interface LevelAnswerView extends BaseView {
    void onLevelAnswer(LeveAnswerData obj);
}
