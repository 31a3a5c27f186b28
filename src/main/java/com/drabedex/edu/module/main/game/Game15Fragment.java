/*
 * Runs a two-stage picture quiz. Each question first shows a content image; a tap on it or on
 * optionTextLayout, or 20 idle seconds, switches to a grid of six option images. Questions and the
 * checkpoint come from a serialized LeveAnswerData argument, are copied in onActivityCreated and
 * passed to showQuestion, which serves both stages through the inOptionStage flag. A tap on an
 * option goes through showResult, which blocks further answers, shows a right or wrong dialog and
 * 1.5 seconds later runs resultRunnable to advance or retry. One Handler carries the idle
 * countdown, the result delay and a one-second elapsed-time clock, and onDestroy removes all
 * three.
 */
package com.drabedex.edu.module.main.game;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.model.CheckLeveEntity;
import com.drabedex.edu.module.main.model.LeveAnswerData;
import com.drabedex.edu.module.main.model.QuestionLeveEntity;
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

public class Game15Fragment extends BaseFragment {

    /**
     * Set in onCreate from the "data" argument and read once in onActivityCreated.
     */
    private LeveAnswerData answerData;
    /**
     * Private copy of the question list, filled only when the incoming list is non-empty;
     * questionIndex and questionCount index into it.
     */
    private List<QuestionLeveEntity> questions = new ArrayList<>();
    private CheckLeveEntity checkpoint = null;
    private int questionCount = 0;
    /**
     * Position of the current question. After a correct answer it also equals the number of
     * questions answered so far, which updateStars turns into stars.
     */
    private int questionIndex = 0;
    /**
     * Tip audio replayed by audioButton. showQuestion sets it to the first tip in the content
     * stage and to the second tip in the option stage.
     */
    private String audioUrl = null;
    /**
     * First entry of the current question's answer list, compared by equals against the tapped
     * option string. It stays null until the first option stage, so option taps before then do
     * nothing.
     */
    private String correctAnswer = null;
    /**
     * Dialog opened by the latest showResult and dismissed by resultRunnable.
     */
    private CommonDialogFragment dialog;
    /**
     * Cleared by showResult and set again by resultRunnable, so taps during the 1.5-second
     * feedback are ignored.
     */
    private boolean canAnswer = true;
    /**
     * 1 means right and 0 means wrong; only 1 moves on to the next question.
     */
    private int lastResult = 0;
    /**
     * showQuestion reads this flag to choose the layout and the tip audio, so every caller sets it
     * before calling.
     */
    private boolean inOptionStage = false;//是否进入选题阶段
    /**
     * Lets the content stage be left only once per question. The two content click handlers clear
     * it, and showQuestion sets it true only when entering the content stage.
     */
    private boolean canClickContent = true;

    private ImageView contentImage;
    private LinearLayout contentTextLayout;
    private View optionLayout;
    private LinearLayout optionTextLayout;
    private TextView audioText, audioText2;
    private ImageView optionImage1;
    private ImageView optionImage2;
    private ImageView optionImage3;
    private ImageView optionImage4;
    private ImageView optionImage5;
    private ImageView optionImage6;
    private ImageView audioButton;
    private ImageView starImage1;
    private ImageView starImage2;
    private ImageView starImage3;
    private ImageView starImage4;
    private ImageView starImage5;
    private TextView timeText;
    /**
     * 无操作计时和播放对应问题
     */
    private int idleSeconds = 0;
    /**
     * Reposts itself every second and increments the counter until the counter reads 20. The first
     * run at 0 s sets it to 1, the run at 19 s sets it to 20, and the run at 20 s switches to the
     * option stage, so an untouched picture flips after about 20 seconds.
     */
    private Runnable idleRunnable = new Runnable() {
        public void run() {
            LogUtils.debug("====count_click==" + idleSeconds);
            if (idleSeconds == 20) {
                idleSeconds = 0;
                inOptionStage = true;
                handler.removeCallbacks(idleRunnable);
                QuestionLeveEntity question = questions.get(questionIndex);
                showQuestion(question);
            } else {
                handler.postDelayed(idleRunnable, 1000);
                idleSeconds += 1;
            }
        }
    };
    /**
     * Runs 1.5 s after an answer. A wrong answer only re-enables answering and closes the dialog,
     * which leaves the same option grid up for another try; a right answer advances.
     */
    private Runnable resultRunnable = new Runnable() {
        public void run() {
            canAnswer = true;
            if (!getActivity().isFinishing() && dialog != null) {
                dialog.dismiss();
            }
            if (lastResult == 1) {
                questionIndex = questionIndex + 1;
                // Once the index moves past the last question, the level ends instead of showing
                // another question.
                if (questionIndex == questionCount) {
                    finishLevel();
                } else {
                    idleSeconds = 0;
                    handler.removeCallbacks(idleRunnable);
                    // Clearing the flag before showQuestion sends the next question back to its
                    // content picture, which restarts the idle countdown there.
                    inOptionStage = false;
                    QuestionLeveEntity question = questions.get(questionIndex);
                    showQuestion(question);
                }
                // Runs after both branches, so the stars also update when the final question has
                // just been answered.
                updateStars();
            }
        }
    };
    /**
     * 所用时间
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 100 is sent on each tick of timerRunnable. The label receives elapsedSeconds
            // converted to milliseconds for StringUtils.formatTime; for example, 75 s passes
            // 75000.
            if (msg.what == 100) {
                timeText.setText(StringUtils.formatTime(elapsedSeconds * 1000));
            }
        }
    };
    private int elapsedSeconds;
    /**
     * Reposts before counting, so the clock keeps ticking once a second until the callback is
     * removed. onActivityCreated starts it.
     */
    private Runnable timerRunnable = new Runnable() {
        public void run() {
            handler.postDelayed(timerRunnable, 1000);
            elapsedSeconds += 1;
            handler.sendEmptyMessage(100);
        }
    };

    /**
     * Stores the level data under "data" in the fragment arguments, where onCreate reads it back.
     * Android keeps arguments when it recreates the fragment.
     */
    public static Game15Fragment newInstance(LeveAnswerData answerData) {
        Game15Fragment fragment = new Game15Fragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("data", answerData);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_game15;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        answerData = (LeveAnswerData) getArguments().getSerializable("data");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing all three runnables stops them from touching views or getActivity() after the
        // fragment is destroyed.
        handler.removeCallbacks(resultRunnable);
        handler.removeCallbacks(timerRunnable);
        handler.removeCallbacks(idleRunnable);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        contentImage = (ImageView) rootView.findViewById(R.id.iv_content);
        contentTextLayout = (LinearLayout) rootView.findViewById(R.id.layout_content4_txt);
        optionLayout = rootView.findViewById(R.id.layout_option4);
        optionTextLayout = (LinearLayout) rootView.findViewById(R.id.layout_option4_txt);
        audioText = (TextView) rootView.findViewById(R.id.tv_audio_txt);
        audioText2 = (TextView) rootView.findViewById(R.id.tv_audio_txt2);
        optionImage1 = (ImageView) rootView.findViewById(R.id.iv_option61);
        optionImage2 = (ImageView) rootView.findViewById(R.id.iv_option62);
        optionImage3 = (ImageView) rootView.findViewById(R.id.iv_option63);
        optionImage4 = (ImageView) rootView.findViewById(R.id.iv_option64);
        optionImage5 = (ImageView) rootView.findViewById(R.id.iv_option65);
        optionImage6 = (ImageView) rootView.findViewById(R.id.iv_option66);
        audioButton = (ImageView) rootView.findViewById(R.id.iv_btn_audio);
        starImage1 = (ImageView) rootView.findViewById(R.id.iv_star1);
        starImage2 = (ImageView) rootView.findViewById(R.id.iv_star2);
        starImage3 = (ImageView) rootView.findViewById(R.id.iv_star3);
        starImage4 = (ImageView) rootView.findViewById(R.id.iv_star4);
        starImage5 = (ImageView) rootView.findViewById(R.id.iv_star5);
        timeText = (TextView) rootView.findViewById(R.id.tv_time);

        audioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(audioUrl)) {
                    AudioPlayer.play(audioUrl);
                }
            }
        });
        // Each option view carries its index into the question's option list, so the six views
        // need at least six options.
        optionImage1.setOnClickListener(new OptionClickListener(0));
        optionImage2.setOnClickListener(new OptionClickListener(1));
        optionImage3.setOnClickListener(new OptionClickListener(2));
        optionImage4.setOnClickListener(new OptionClickListener(3));
        optionImage5.setOnClickListener(new OptionClickListener(4));
        optionImage6.setOnClickListener(new OptionClickListener(5));
        // Leaves the content stage early. It resets the idle countdown so idleRunnable cannot
        // trigger a second switch.
        contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canClickContent) {
                    canClickContent = false;
                    idleSeconds = 0;
                    handler.removeCallbacks(idleRunnable);
                    inOptionStage = true;
                    QuestionLeveEntity question = questions.get(questionIndex);
                    showQuestion(question);
                }
            }
        });
        // Same effect as tapping the picture. canClickContent lets only the first of the two taps
        // trigger showQuestion for a question.
        optionTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canClickContent) {
                    canClickContent = false;
                    idleSeconds = 0;
                    handler.removeCallbacks(idleRunnable);
                    inOptionStage = true;
                    QuestionLeveEntity question = questions.get(questionIndex);
                    showQuestion(question);
                }
            }
        });
    }

    /**
     * 设置数据
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<QuestionLeveEntity> question_list = answerData.getQuestion_list();
        CheckLeveEntity checkpoint = answerData.getCheckpoint();
        // The checkpoint and at least one question must be present. Otherwise nothing is shown and
        // the clock never starts.
        if (checkpoint != null && question_list != null && question_list.size() > 0) {
            this.checkpoint = checkpoint;
            questions.clear();
            questions.addAll(question_list);
            questionCount = question_list.size();
            questionIndex = 0;
            showQuestion(question_list.get(questionIndex));
            // Removing the timer before posting it keeps a single timer chain, so a repeated call
            // cannot make the clock tick twice per second.
            handler.removeCallbacks(timerRunnable);
            handler.post(timerRunnable);
        }
    }

    /**
     * Plays the checkpoint tip for the current stage. The content stage shows the first content
     * image and optionTextLayout and restarts the idle countdown. The option stage stops the
     * countdown, shows the content text and option grid, loads six option images and records
     * correctAnswer. tips_audio needs two entries by the option stage.
     */
    private void showQuestion(QuestionLeveEntity question) {
        if (checkpoint != null) {
            audioUrl = checkpoint.getTips_audio().get(0).getAudio();
            audioText.setText(checkpoint.getTips_audio().get(0).getText());
            if (inOptionStage) {
                // In the option stage the second tip replaces the first, so both the automatic
                // play and audioButton use the second tip.
                audioUrl = checkpoint.getTips_audio().get(1).getAudio();
                audioText2.setText(checkpoint.getTips_audio().get(1).getText());
            }
            AudioPlayer.play(audioUrl);
        }
        if (!inOptionStage) {
            LogUtils.debug("====0000==");
            canClickContent = true;
            contentImage.setVisibility(View.VISIBLE);
            contentTextLayout.setVisibility(View.GONE);
            optionLayout.setVisibility(View.GONE);
            optionTextLayout.setVisibility(View.VISIBLE);
            // Only the first content entry is displayed as the picture.
            GlideImageLoader.loadImageWithPlaceholder(question.getContent().get(0), R.drawable.red_background2, contentImage);
            idleSeconds = 0;
            handler.removeCallbacks(idleRunnable);
            handler.post(idleRunnable);
        } else {
            LogUtils.debug("====1111==");
            canClickContent = false;
            handler.removeCallbacks(idleRunnable);
            contentImage.setVisibility(View.GONE);
            contentTextLayout.setVisibility(View.VISIBLE);
            optionLayout.setVisibility(View.VISIBLE);
            optionTextLayout.setVisibility(View.GONE);
        }
        if (inOptionStage) {
            LogUtils.debug("====content==" + question.getContent().size());
            // correctAnswer is refreshed only here, in the option stage.
            correctAnswer = question.getAnswer().get(0);
            LogUtils.debug("====option==" + question.getOption().size());
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(0), R.drawable.red_background2, optionImage1);
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(1), R.drawable.red_background2, optionImage2);
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(2), R.drawable.red_background2, optionImage3);
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(3), R.drawable.red_background2, optionImage4);
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(4), R.drawable.red_background2, optionImage5);
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(5), R.drawable.red_background2, optionImage6);
        }
    }

    private class OptionClickListener implements View.OnClickListener {

        private int optionIndex = 0;

        public OptionClickListener(int index) {
            optionIndex = index;
        }

        @Override
        public void onClick(View v) {
            try {
                // Any exception, for example an option index beyond the list, is caught and
                // printed, so a tap never crashes the screen.
                if (questions != null && questions.size() > 0 && correctAnswer != null) {
                    QuestionLeveEntity question = questions.get(questionIndex);
                    String option = question.getOption().get(optionIndex);
                    if (option.equals(correctAnswer)) {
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
     * 显示答案对错
     *
     * @param result 对错
     */
    private void showResult(int result) {
        if (canAnswer) {
            lastResult = result;
            canAnswer = false;
            // Posted before the dialog is shown. The 1500 ms delay is how long the feedback stays
            // up before resultRunnable runs.
            handler.postDelayed(resultRunnable, 1500);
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

    /**
     * 更新星星显示
     */
    private void updateStars() {
        // Here questionIndex counts the correctly answered questions. The first n stars turn
        // yellow, the next turns grey and the rest turn white; for example, 2 gives yellow,
        // yellow, grey, white, white. At 5 all five are yellow, and 0 or values above 5 leave the
        // stars unchanged.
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
     * 完成关卡
     */
    private void finishLevel() {
        // Passes the host activity and this fragment to LevelNavigator.openResult. resultRunnable
        // calls it after the last question is answered correctly.
        LevelNavigator.openResult(getActivity(), this);
    }
}
