/*
 * Runs an image multiple-choice level. One content picture and five option pictures are loaded by
 * URL for each question, and a tap on an option image scores it by comparing that option's URL
 * string with the question's first answer. onActivityCreated shows the first question and starts a
 * one-second timer. Each tap shows a right or wrong dialog, and advanceTask on the timer's handler
 * closes it 1.5 s later. It advances and updates the stars only after a correct answer, and opens
 * the result page after the last question.
 */
package com.drabedex.edu.module.main.game;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.model.CheckLeveEntity;
import com.drabedex.edu.module.main.model.LeveAnswerData;
import com.drabedex.edu.module.main.model.QuestionLeveEntity;
import com.drabedex.edu.module.main.model.TipsAudioEntity;
import com.drabedex.edu.module.main.navigation.LevelNavigator;
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.dialog.CommonDialogFragment;
import com.drabedex.module.common.utils.AudioPlayer;
import com.drabedex.module.common.utils.FeedbackSound;
import com.drabedex.module.common.utils.LogUtils;
import com.drabedex.module.common.utils.StringUtils;
import com.drabedex.module.common.glide.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片 图片选择器
 */
public class Game18Fragment extends BaseFragment {
    /**
     * Filled in onCreate from the "data" argument, which only newInstance sets.
     */
    private LeveAnswerData answerData;
    /**
     * Copy of the question list indexed by questionIndex; taps look up option URLs here, not from
     * the image views.
     */
    private List<QuestionLeveEntity> questions = new ArrayList<>();
    private CheckLeveEntity checkpoint = null;
    private int questionCount = 0;
    private int questionIndex = 0;
    private ImageView contentImage;
    private ImageView optionImage1, optionImage2, optionImage3, optionImage4, optionImage5;

    private ImageView audioButton;
    private String audioUrl = null;
    private String correctAnswer = null;
    private ImageView starImage1, starImage2, starImage3, starImage4, starImage5;

    private TextView timeText;
    private CommonDialogFragment dialog;
    private boolean canAnswer = true;
    private int lastResult = 0;


    /**
     * The fragment must be created here, because onCreate reads the "data" argument without
     * checking for null.
     */
    public static Game18Fragment newInstance(LeveAnswerData leveanswerData) {
        Game18Fragment fragment = new Game18Fragment();
        Bundle args = new Bundle();
        args.putSerializable("data", leveanswerData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_game18;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        answerData = (LeveAnswerData) getArguments().getSerializable("data");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both runnables share timerHandler, so this cancels the clock and any pending advance
        // together.
        timerHandler.removeCallbacks(advanceTask);
        timerHandler.removeCallbacks(timerTask);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        contentImage = rootView.findViewById(R.id.iv_content);

        optionImage1 = rootView.findViewById(R.id.iv_option51);
        optionImage2 = rootView.findViewById(R.id.iv_option52);
        optionImage3 = rootView.findViewById(R.id.iv_option53);
        optionImage4 = rootView.findViewById(R.id.iv_option54);
        optionImage5 = rootView.findViewById(R.id.iv_option55);

        audioButton = rootView.findViewById(R.id.iv_btn_audio);

        starImage1 = rootView.findViewById(R.id.iv_star1);
        starImage2 = rootView.findViewById(R.id.iv_star2);
        starImage3 = rootView.findViewById(R.id.iv_star3);
        starImage4 = rootView.findViewById(R.id.iv_star4);
        starImage5 = rootView.findViewById(R.id.iv_star5);

        timeText = rootView.findViewById(R.id.tv_time);

        // Replays the prompt audio; it does nothing until showQuestion has set audioUrl.
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(audioUrl)) {
                    AudioPlayer.play(audioUrl);
                }
            }
        });

        // The index given matches the option list position loaded into that image in showQuestion.
        optionImage1.setOnClickListener(new OptionClickListener(0));
        optionImage2.setOnClickListener(new OptionClickListener(1));
        optionImage3.setOnClickListener(new OptionClickListener(2));
        optionImage4.setOnClickListener(new OptionClickListener(3));
        optionImage5.setOnClickListener(new OptionClickListener(4));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<QuestionLeveEntity> qus = answerData.getQuestion_list();
        CheckLeveEntity checkpoint = answerData.getCheckpoint();
        // A missing checkpoint or empty list leaves the screen blank with the timer stopped.
        if (checkpoint != null && qus != null && qus.size() > 0) {
            this.checkpoint = checkpoint;
            questions.clear();
            questions.addAll(qus);
            questionCount = qus.size();
            questionIndex = 0;
            QuestionLeveEntity question = qus.get(questionIndex);
            showQuestion(question);

            // Removing any pending tick before posting keeps exactly one timer chain running.
            timerHandler.removeCallbacks(timerTask);
            timerHandler.post(timerTask);
        }
    }

    //显示问题
    private void showQuestion(QuestionLeveEntity question) {
        if (checkpoint != null) {
            // The same first tip audio of the checkpoint plays for every question.
            TipsAudioEntity tipsAudioEntity = checkpoint.getTips_audio().get(0);
            audioUrl = tipsAudioEntity.getAudio();
            AudioPlayer.play(audioUrl);
        }
        LogUtils.debug("====content==" + question.getContent().size());
        // Only the first content entry is displayed, shown as an image with a placeholder while
        // loading.
        GlideImageLoader.loadImageWithPlaceholder(question.getContent().get(0), R.drawable.red_background2, contentImage);


        // The answer is compared as a plain string, so it must equal one option URL exactly.
        correctAnswer = question.getAnswer().get(0);

        LogUtils.debug("====option==" + question.getOption().size());
        // Reads options 0 to 4 unconditionally, so each question needs at least five option
        // entries; fewer makes get throw IndexOutOfBoundsException here, outside any catch.
        GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(0), R.drawable.red_background2, optionImage1);
        GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(1), R.drawable.red_background2, optionImage2);
        GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(2), R.drawable.red_background2, optionImage3);
        GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(3), R.drawable.red_background2, optionImage4);
        GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(4), R.drawable.red_background2, optionImage5);
    }

    /**
     * 显示答案结果
     *
     * @param result 0：错误，1：正确
     */
    private void showResult(int result) {

        // canAnswer stays false from the tap until advanceTask runs, so taps in that 1.5 s window
        // are dropped.
        if (canAnswer) {
            lastResult = result;
            canAnswer = false;
            // The delay gives the dialog and sound 1.5 s before advanceTask closes the dialog.
            timerHandler.postDelayed(advanceTask, 1500);
            dialog = CommonDialogFragment.newInstance();
            if (result == 1) {
                FeedbackSound.playRight();
                dialog.setLayoutId(R.layout.dialog_leve_answer_right);
            } else {
                FeedbackSound.playWrong();
                dialog.setLayoutId(R.layout.dialog_leve_answer_wrong);
            }
            dialog.setDimAmount(0.7f).setOutCancel(false).setAnimStyle(R.style.DialogAnimation).show(getChildFragmentManager());
        }
    }

    // 进入下一局
    private Runnable advanceTask = new Runnable() {
        @Override
        public void run() {
            // Re-enabled before the result check, so a wrong answer lets the player retry the same
            // picture set.
            canAnswer = true;
            if (!getActivity().isFinishing() && dialog != null) {
                dialog.dismiss();
            }
            // questionIndex only grows on correct answers, so it doubles as the correct-answer
            // count used by updateStars.
            if (lastResult == 1) {
                questionIndex++;
                // For example, with 3 questions the third correct answer makes the index 3, equal
                // to questionCount, so the result page opens instead of reading past the list.
                if (questionIndex == questionCount) {
                    goToResultPage();
                } else {
                    QuestionLeveEntity question = questions.get(questionIndex);
                    showQuestion(question);
                }
                updateStars();
            }
        }
    };

    private class OptionClickListener implements View.OnClickListener {
        private int optionIndex = 0;

        public OptionClickListener(int index) {
            optionIndex = index;
        }

        @Override
        public void onClick(View v) {
            try {
                // correctAnswer is null until the first question loads, which keeps early taps
                // from being scored.
                if (questions != null && questions.size() > 0 && correctAnswer != null) {
                    // Uses the stored option string for this slot, since an ImageView carries no
                    // text to compare.
                    String optionString = questions.get(questionIndex).getOption().get(optionIndex);
                    if (optionString.equals(correctAnswer)) {
                        showResult(1);
                    } else {
                        showResult(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新星星
     */
    private void updateStars() {
        // Lights one yellow star per correct answer and marks the next one grey, with the rest
        // white. For example, at 4 it shows four yellow stars and one grey. Values of 0 or above 5
        // match no branch.
        if (questionIndex == 5) {
            starImage1.setImageResource(R.drawable.icon_answer_sing_yellow);
            starImage2.setImageResource(R.drawable.icon_answer_sing_yellow);
            starImage3.setImageResource(R.drawable.icon_answer_sing_yellow);
            starImage4.setImageResource(R.drawable.icon_answer_sing_yellow);
            starImage5.setImageResource(R.drawable.icon_answer_sing_yellow);
        } else if (questionIndex == 4) {
            starImage1.setImageResource(R.drawable.icon_answer_sing_yellow);
            starImage2.setImageResource(R.drawable.icon_answer_sing_yellow);
            starImage3.setImageResource(R.drawable.icon_answer_sing_yellow);
            starImage4.setImageResource(R.drawable.icon_answer_sing_yellow);
            starImage5.setImageResource(R.drawable.icon_answer_sing_grey);
        } else if (questionIndex == 3) {
            starImage1.setImageResource(R.drawable.icon_answer_sing_yellow);
            starImage2.setImageResource(R.drawable.icon_answer_sing_yellow);
            starImage3.setImageResource(R.drawable.icon_answer_sing_yellow);
            starImage4.setImageResource(R.drawable.icon_answer_sing_grey);
            starImage5.setImageResource(R.drawable.icon_answer_sing_white);
        } else if (questionIndex == 2) {
            starImage1.setImageResource(R.drawable.icon_answer_sing_yellow);
            starImage2.setImageResource(R.drawable.icon_answer_sing_yellow);
            starImage3.setImageResource(R.drawable.icon_answer_sing_grey);
            starImage4.setImageResource(R.drawable.icon_answer_sing_white);
            starImage5.setImageResource(R.drawable.icon_answer_sing_white);
        } else if (questionIndex == 1) {
            starImage1.setImageResource(R.drawable.icon_answer_sing_yellow);
            starImage2.setImageResource(R.drawable.icon_answer_sing_grey);
            starImage3.setImageResource(R.drawable.icon_answer_sing_white);
            starImage4.setImageResource(R.drawable.icon_answer_sing_white);
            starImage5.setImageResource(R.drawable.icon_answer_sing_white);
        }
    }

    /**
     * 跳转到结果页
     */
    private void goToResultPage() {
        LevelNavigator.openResult(getActivity(), this);
    }

    /*******************************关卡计时*************************************/
    //计时
    private int elapsedSeconds; //一关的秒数
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment and can update timeText there.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                // Seconds are converted to milliseconds for formatTime; for example, 90 becomes
                // 90000.
                timeText.setText(StringUtils.formatTime(elapsedSeconds * 1000));
            }
        }
    };

    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Posting the next tick first keeps the one-second chain alive, and the immediate
            // first run shows one second at once.
            timerHandler.postDelayed(timerTask, 1000);
            elapsedSeconds++;
            timerHandler.sendEmptyMessage(100);
        }
    };
}
