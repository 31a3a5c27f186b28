/*
 * Runs a picture quiz round with six option images. The checkpoint's prompt audio and text are
 * presented, and a tap is correct when the tapped option's string equals the question's first
 * answer. onActivityCreated copies the question list, shows the first question and starts a
 * once-per-second clock on timeHandler. A tap passes through showResult, which blocks further
 * taps, shows a right or wrong dialog and posts nextQuestionTask for 1.5 seconds later. That task
 * reopens answering and, only after a correct tap, moves to the next question or to the result
 * screen. onDestroy removes both scheduled tasks from the shared handler.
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
import com.drabedex.edu.module.main.navigation.LevelNavigator;
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.dialog.CommonDialogFragment;
import com.drabedex.module.common.glide.GlideImageLoader;
import com.drabedex.module.common.utils.AudioPlayer;
import com.drabedex.module.common.utils.LogUtils;
import com.drabedex.module.common.utils.FeedbackSound;
import com.drabedex.module.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Obtain instances from newInstance: onCreate casts the "data" argument, and without it
 * getArguments() is null and onCreate throws.
 */
public class Game20Fragment extends BaseFragment {
    private LeveAnswerData data;
    private TextView audioText;
    private ImageView option1Image;
    private ImageView option2Image;
    private ImageView option3Image;
    private ImageView option4Image;
    private ImageView option5Image;
    private ImageView option6Image;

    private ImageView audioButton;
    private ImageView star1Image;
    private ImageView star2Image;
    private ImageView star3Image;
    private ImageView star4Image;
    private ImageView star5Image;
    private TextView timeText;

    /**
     * Holds the loaded questions; questionCount is the size that questionIndex must reach to end
     * the round.
     */
    private List<QuestionLeveEntity> questions = new ArrayList<>();
    private CheckLeveEntity checkpoint = null;
    private int questionCount = 0;
    private int questionIndex = 0;
    private String audioUrl = null;
    /**
     * Taken from the first answer entry of the shown question. A tap is ignored while it is null,
     * which is the case when no question was ever shown.
     */
    private String correctAnswer = null;
    /**
     * Set false by showResult and true again by nextQuestionTask, so only the first tap before
     * each pending step counts.
     */
    private boolean canAnswer = true;
    /**
     * 1 after a right tap and 0 after a wrong one. nextQuestionTask advances only on 1.
     */
    private int lastResult = 0;
    private CommonDialogFragment dialog;

    private Runnable nextQuestionTask = new Runnable() {
        @Override
        public void run() {
            canAnswer = true;
            // The dialog is dismissed only while the activity is not finishing.
            if (!getActivity().isFinishing() && dialog!=null) {
                dialog.dismiss();
            }
            // On a wrong tap the index stays, so the same six images remain and the player can
            // pick again.
            if (lastResult == 1) {
                questionIndex++;
                // With 4 questions, a correct tap on index 3 makes the index 4, which equals
                // questionCount, so the result screen opens and no fifth question is read.
                if (questionIndex == questionCount) {
                    showFinishPage();
                } else {
                    QuestionLeveEntity question = questions.get(questionIndex);
                    showQuestion(question);
                }
                // Also runs after showFinishPage, so the stars match the final index.
                updateStars();
            }

        }
    };

    public static Game20Fragment newInstance(LeveAnswerData data) {
        Game20Fragment fragment = new Game20Fragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_game20;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = (LeveAnswerData) getArguments().getSerializable("data");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending advance step and the clock loop so that neither fires on a destroyed
        // fragment.
        timeHandler.removeCallbacks(nextQuestionTask);
        timeHandler.removeCallbacks(tickTask);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        //2 音频 文本
        audioText = rootView.findViewById(R.id.tv_audio_txt);
        //3 选项
        option1Image = rootView.findViewById(R.id.iv_option61);
        option2Image = rootView.findViewById(R.id.iv_option62);
        option3Image = rootView.findViewById(R.id.iv_option63);
        option4Image = rootView.findViewById(R.id.iv_option64);
        option5Image = rootView.findViewById(R.id.iv_option65);
        option6Image = rootView.findViewById(R.id.iv_option66);

        //4音频播放
        audioButton = rootView.findViewById(R.id.iv_btn_audio);

        //4星星
        star1Image = rootView.findViewById(R.id.iv_star1);
        star2Image = rootView.findViewById(R.id.iv_star2);
        star3Image = rootView.findViewById(R.id.iv_star3);
        star4Image = rootView.findViewById(R.id.iv_star4);
        star5Image = rootView.findViewById(R.id.iv_star5);
        timeText = rootView.findViewById(R.id.tv_time);


        //音频播放
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No playback until showQuestion has stored a non-empty prompt URL.
                if (!StringUtils.isEmpty(audioUrl)) {
                    AudioPlayer.play(audioUrl);
                }
            }
        });
        //选择
        option1Image.setOnClickListener(new OptionClickListener(0));
        // Listener positions 0 to 5 line up with option1Image to option6Image and with the option
        // list order used in showQuestion.
        option2Image.setOnClickListener(new OptionClickListener(1));
        option3Image.setOnClickListener(new OptionClickListener(2));
        option4Image.setOnClickListener(new OptionClickListener(3));
        option5Image.setOnClickListener(new OptionClickListener(4));
        option6Image.setOnClickListener(new OptionClickListener(5));

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //1 获取数据
        List<QuestionLeveEntity> questionList = data.getQuestion_list();
        CheckLeveEntity checkpoint = data.getCheckpoint();

        // A missing checkpoint or an empty question list skips setup. No question appears, the
        // clock stays at rest and taps do nothing because correctAnswer remains null.
        if (checkpoint != null && questionList != null && questionList.size() > 0) {
            this.checkpoint = checkpoint;

            questions.clear();
            questions.addAll(questionList);
            questionCount = questionList.size();
            questionIndex = 0;
            QuestionLeveEntity question = questionList.get(questionIndex);
            showQuestion(question);
            // Clearing any pending tick before posting ensures only one clock loop, even if this
            // method runs twice.
            timeHandler.removeCallbacks(tickTask);
            timeHandler.post(tickTask);
        }
    }

    private void showQuestion(QuestionLeveEntity question) {
        //音频
        if (checkpoint != null) {
            // Every question reuses the checkpoint's first tips_audio entry, so the prompt does
            // not change within a round.
            audioUrl = checkpoint.getTips_audio().get(0).getAudio();
            audioText.setText(checkpoint.getTips_audio().get(0).getText());
            AudioPlayer.play(audioUrl);
        }
        //答案
        correctAnswer = question.getAnswer().get(0);
        //选项
        LogUtils.debug("====option==" + question.getOption().size());
        // The question must carry at least six options. Image i shows option i, and the click
        // listener for position i compares that same entry with correctAnswer.
        GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(0), R.drawable.red_background2, option1Image);
        GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(1), R.drawable.red_background2, option2Image);
        GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(2), R.drawable.red_background2, option3Image);
        GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(3), R.drawable.red_background2, option4Image);
        GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(4), R.drawable.red_background2, option5Image);
        GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(5), R.drawable.red_background2, option6Image);
    }

    private class OptionClickListener implements View.OnClickListener {
        private int optionIndex = 0;

        public OptionClickListener(int optionIndex) {
            this.optionIndex = optionIndex;
        }

        @Override
        public void onClick(View v) {
            try {
                // A tap is right only if the option string at this position equals correctAnswer
                // exactly. Any exception, such as a short option list, is printed and the tap is
                // dropped.
                if (questions != null && questions.size() > 0 && correctAnswer != null) {
                    QuestionLeveEntity question = questions.get(questionIndex);
                    String answer = question.getOption().get(optionIndex);
                    if (answer.equals(correctAnswer)) {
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

    private void showResult(int result) {
        // Extra taps while a result is pending fall through here without effect.
        if (canAnswer) {
            lastResult = result;
            canAnswer = false;
            // Posted before the dialog is shown. The dialog closes when this task runs.
            timeHandler.postDelayed(nextQuestionTask, 1500);
            dialog =  CommonDialogFragment.newInstance();
            if (result == 1) {
                FeedbackSound.playRight();
                dialog.setLayoutId(R.layout.dialog_leve_answer_right);
            } else {
                FeedbackSound.playWrong();
                dialog.setLayoutId(R.layout.dialog_leve_answer_wrong);
            }
            dialog.setDimAmount(0.7f)
                    .setOutCancel(false)
                    .setAnimStyle(R.style.DialogAnimation)
                    .show(getChildFragmentManager());
        }
    }


    /**
     * Uses questionIndex, which equals the number of correct answers so far: that many stars
     * become yellow, the next becomes grey and the rest become white. Index 2 gives yellow,
     * yellow, grey, white, white. Index 0 or above 5 leaves the stars untouched, even though a
     * round may hold more questions.
     */
    private void updateStars() {
        if (questionIndex == 5) {
            star1Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star3Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star4Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star5Image.setImageResource(R.drawable.icon_answer_sing_yellow);
        } else if (questionIndex == 4) {
            star1Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star3Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star4Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star5Image.setImageResource(R.drawable.icon_answer_sing_grey);
        } else if (questionIndex == 3) {
            star1Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star3Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star4Image.setImageResource(R.drawable.icon_answer_sing_grey);
            star5Image.setImageResource(R.drawable.icon_answer_sing_white);
        } else if (questionIndex == 2) {
            star1Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star3Image.setImageResource(R.drawable.icon_answer_sing_grey);
            star4Image.setImageResource(R.drawable.icon_answer_sing_white);
            star5Image.setImageResource(R.drawable.icon_answer_sing_white);
        } else if (questionIndex == 1) {
            star1Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2Image.setImageResource(R.drawable.icon_answer_sing_grey);
            star3Image.setImageResource(R.drawable.icon_answer_sing_white);
            star4Image.setImageResource(R.drawable.icon_answer_sing_white);
            star5Image.setImageResource(R.drawable.icon_answer_sing_white);
        }

    }

    private void showFinishPage() {
        LevelNavigator.openResult(getActivity(), this);
    }

    /**
     * Seconds counted since the clock started. Not reset between questions.
     */
    private int elapsedSeconds;
    /**
     * Hosts the clock ticks and the delayed advance step. Message 100 writes elapsedSeconds,
     * converted to milliseconds and formatted by StringUtils.formatTime, into timeText.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            if (m.what == 100) {
                timeText.setText(StringUtils.formatTime(elapsedSeconds * 1000));
            }
        }
    };
    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            // The next tick is queued before the count rises, keeping a steady one-second loop.
            // Because the first run comes from post, the display reads 1 second immediately.
            timeHandler.postDelayed(tickTask, 1000);
            elapsedSeconds++;
            timeHandler.sendEmptyMessage(100);
        }
    };
}
