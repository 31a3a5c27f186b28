package com.drabedex.edu.module.main.game;

import android.os.Bundle;

import com.drabedex.edu.module.main.model.LeveAnswerData;

/**
 * The first checkpoints of a category (1, 2, 3 and 5). Their questions are shaped like the ones
 * that follow them, so they play as Game2Fragment does: a tip, a picture and four picture options.
 */
public class GameFragment extends Game2Fragment {

    public static GameFragment newInstance(LeveAnswerData answerData) {
        GameFragment f = new GameFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", answerData);
        f.setArguments(args);
        return f;
    }
}
