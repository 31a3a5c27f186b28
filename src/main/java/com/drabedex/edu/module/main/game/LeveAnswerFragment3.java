/*
 * Runs a timed picture quiz in which each question first shows one picture to memorise and then
 * four picture options to choose from. onActivityCreated copies the question list and starts a
 * seconds clock. showQuestion draws either the picture phase or the options phase, depending on
 * showingOptions. A tap on the picture, a tap on the text area or the 20-tick countdown moves from
 * the picture to the options. An option tap opens a right or wrong dialog, blocks further taps and
 * schedules nextQuestionTask 1.5 seconds later. That task advances only after a right answer,
 * fills the stars and opens the result screen after the last question. All timed work runs through
 * one shared Handler.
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
import com.drabedex.module.common.glide.GlideImageLoader;
import com.drabedex.module.common.utils.AudioPlayer;
import com.drabedex.module.common.utils.LogUtils;
import com.drabedex.module.common.utils.FeedbackSound;
import com.drabedex.module.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LeveAnswerFragment3 extends BaseFragment {

    /**
     * Holds the latest result dialog so nextQuestionTask can dismiss it; each answer replaces it.
     */
    private CommonDialogFragment dialog;
    /**
     * Own copy of the level's questions, filled in onActivityCreated and read at questionIndex by
     * every phase switch.
     */
    private List<QuestionLeveEntity> questions = new ArrayList<>();
    private CheckLeveEntity checkpoint = null;
    private LeveAnswerData data;

    private int questionCount = 0;
    /**
     * Counts correct answers so far; it only reaches questionCount after the last question is
     * answered correctly, which ends the level.
     */
    private int questionIndex = 0;
    /**
     * Raised once a second by timerTask and shown in timeText; nothing here resets it.
     */
    private int elapsedSeconds;

    /**
     * Set by showQuestion to the tip of the current phase; the audio button replays whatever it
     * holds.
     */
    private String audioUrl = null;
    /**
     * Stays null until the first options phase, and OptionClickListener ignores taps while it is
     * null.
     */
    private String answer = null;
    /**
     * False from the moment a result is shown until nextQuestionTask runs, so extra taps during
     * the 1.5 second dialog are ignored.
     */
    private boolean canAnswer = true;
    /**
     * 1 for a right answer, 0 for a wrong one; nextQuestionTask reads it to decide whether to
     * advance.
     */
    private int lastResult = 0;
    /**
     * Chooses the phase in showQuestion: false draws the picture to memorise, true draws the four
     * options.
     */
    private boolean showingOptions = false;
    private boolean memorising = true;
    private int countdownTicks = 0;
    /**
     * View
     */
    private ImageView contentImage;
    private LinearLayout contentTextLayout;
    private View optionLayout;
    private LinearLayout optionTextLayout;
    private ImageView option1Image;
    private ImageView option2Image;
    private ImageView option3Image;
    private ImageView option4Image;

    private TextView audioText;
    private TextView audioText2;
    private ImageView audioButton;

    private ImageView star1Image;
    private ImageView star2Image;
    private ImageView star3Image;
    private ImageView star4Image;
    private ImageView star5Image;
    private TextView timeText;

    public LeveAnswerFragment3() {
    }

    public static LeveAnswerFragment3 newInstance(LeveAnswerData data) {
        LeveAnswerFragment3 fragment = new LeveAnswerFragment3();
        Bundle args = new Bundle();
        // The data travels as a Serializable argument so onCreate can read it back, including when
        // the system recreates the fragment.
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_game14;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The fragment must be built through newInstance, otherwise getArguments returns null
        // here.
        data = (LeveAnswerData) args.getSerializable("data");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending runnables are removed so none of them touches views or the activity after the
        // fragment is gone.
        handler.removeCallbacks(nextQuestionTask);
        handler.removeCallbacks(timerTask);
        handler.removeCallbacks(countdownTask);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        contentImage = (ImageView) rootView.findViewById(R.id.iv_content);
        contentTextLayout = (LinearLayout) rootView.findViewById(R.id.layout_content4_txt);
        optionLayout = rootView.findViewById(R.id.layout_option4);
        optionTextLayout = (LinearLayout) rootView.findViewById(R.id.layout_option4_txt);
        audioText = (TextView) rootView.findViewById(R.id.tv_audio_txt);
        audioText2 = (TextView) rootView.findViewById(R.id.tv_audio_txt2);
        option1Image = (ImageView) rootView.findViewById(R.id.iv_option41);
        option2Image = (ImageView) rootView.findViewById(R.id.iv_option42);
        option3Image = (ImageView) rootView.findViewById(R.id.iv_option43);
        option4Image = (ImageView) rootView.findViewById(R.id.iv_option44);
        audioButton = (ImageView) rootView.findViewById(R.id.iv_btn_audio);
        star1Image = (ImageView) rootView.findViewById(R.id.iv_star1);
        star2Image = (ImageView) rootView.findViewById(R.id.iv_star2);
        star3Image = (ImageView) rootView.findViewById(R.id.iv_star3);
        star4Image = (ImageView) rootView.findViewById(R.id.iv_star4);
        star5Image = (ImageView) rootView.findViewById(R.id.iv_star5);
        timeText = (TextView) rootView.findViewById(R.id.tv_time);
        /**
         * 设置点击事件
         */
        audioButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!StringUtils.isEmpty(audioUrl)) {
                    AudioPlayer.play(audioUrl);
                }
            }
        });
        // Each listener stores the position 0 to 3, which matches the option list order used by
        // showQuestion.
        option1Image.setOnClickListener(new LeveAnswerFragment3.OptionClickListener(0));
        option2Image.setOnClickListener(new LeveAnswerFragment3.OptionClickListener(1));
        option3Image.setOnClickListener(new LeveAnswerFragment3.OptionClickListener(2));
        option4Image.setOnClickListener(new LeveAnswerFragment3.OptionClickListener(3));
        /**
         * 设置图文点击事件
         */
        contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // memorising lets a tap skip to the options only once per picture phase. It also
                // stops the countdown so it cannot show the options a second time. showQuestion
                // sets it to true again for the next picture.
                if (memorising) {
                    memorising = false;
                    countdownTicks = 0;
                    handler.removeCallbacks(countdownTask);
                    showingOptions = true;
                    QuestionLeveEntity question = questions.get(questionIndex);
                    showQuestion(question);
                }
            }
        });
        // The text area works like the picture, so tapping either one ends memorising early.
        optionTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memorising) {
                    memorising = false;
                    countdownTicks = 0;
                    handler.removeCallbacks(countdownTask);
                    showingOptions = true;
                    QuestionLeveEntity question = questions.get(questionIndex);
                    showQuestion(question);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<QuestionLeveEntity> questionList = data.getQuestion_list();
        CheckLeveEntity checkLevel = data.getCheckpoint();
        // With no checkpoint or an empty list, nothing is drawn and the clock never starts.
        if (checkLevel != null && questionList != null && questionList.size() > 0) {
            checkpoint = checkLevel;
            questions.clear();
            questions.addAll(questionList);
            questionCount = questionList.size();
            questionIndex = 0;
            QuestionLeveEntity question = questionList.get(questionIndex);
            showQuestion(question);
            // Removing before posting keeps a repeated call from running two timer chains, which
            // would count at double speed.
            handler.removeCallbacks(timerTask);
            handler.post(timerTask);
        }
    }

    private void showQuestion(QuestionLeveEntity question) {
        // 显示语音
        if (checkpoint != null) {
            // Tip 0 belongs to the picture phase and tip 1 to the options phase. In the options
            // phase, audioUrl is overwritten, so only the second clip plays, and tips_audio must
            // then hold at least two entries.
            audioUrl = checkpoint.getTips_audio().get(0).getAudio();
            audioText.setText(checkpoint.getTips_audio().get(0).getText());
            if (showingOptions) {
                audioUrl = checkpoint.getTips_audio().get(1).getAudio();
                audioText2.setText(checkpoint.getTips_audio().get(1).getText());
            }
            // The tip plays by itself on every phase switch.
            AudioPlayer.play(audioUrl);
        }
        if (!showingOptions) {
            LogUtils.debug("====0000==");
            // Re-arms the one-time tap skip for this picture.
            memorising=true;
            // 显示图片
            contentImage.setVisibility(View.VISIBLE);
            contentTextLayout.setVisibility(View.GONE);
            optionLayout.setVisibility(View.GONE);
            optionTextLayout.setVisibility(View.VISIBLE);
            // Only the first content entry is shown as the picture to memorise.
            GlideImageLoader.loadImageWithPlaceholder(question.getContent().get(0), R.drawable.red_background2, contentImage);
            // The countdown restarts from zero for each picture, so every question gets its own 20
            // ticks.
            countdownTicks = 0;
            handler.removeCallbacks(countdownTask);
            handler.post(countdownTask);
        } else {
            LogUtils.debug("====1111==");
            // 显示问题
            memorising=false;
            // Stops the countdown even when the switch came from a tap, so it cannot fire later
            // into the options phase.
            handler.removeCallbacks(countdownTask);
            contentImage.setVisibility(View.GONE);
            contentTextLayout.setVisibility(View.VISIBLE);
            optionLayout.setVisibility(View.VISIBLE);
            optionTextLayout.setVisibility(View.GONE);
        }
        // The answer is the first entry of the answer list, and an option counts as right when its
        // string equals it, so the answer must hold the same string as the correct option. The
        // option list needs at least four entries.
        if (showingOptions) {
            LogUtils.debug("====content==" + question.getContent().size());
            answer = question.getAnswer().get(0);
            LogUtils.debug("====option==" + question.getOption().size());
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(0), R.drawable.red_background2, option1Image);
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(1), R.drawable.red_background2, option2Image);
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(2), R.drawable.red_background2, option3Image);
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(3), R.drawable.red_background2, option4Image);
        }
    }

    private void showResultDialog(int result) {
        // Only the first tap after the options appear is scored; canAnswer stays false until
        // nextQuestionTask runs.
        if (canAnswer) {
            lastResult = result;
            canAnswer = false;
            // Posted before the dialog is shown, so the dialog closes and the flow moves on 1.5
            // seconds later whatever the user does.
            handler.postDelayed(nextQuestionTask, 1500L);
            dialog = CommonDialogFragment.newInstance();
            if (result == 1) {
                FeedbackSound.playRight();
                dialog.setLayoutId(R.layout.dialog_leve_answer_right);
            } else {
                FeedbackSound.playWrong();
                dialog.setLayoutId(R.layout.dialog_leve_answer_wrong);
            }

            dialog.setDimAmount(0.7F).setOutCancel(false).setAnimStyle(R.style.DialogAnimation).show(this.getChildFragmentManager());
        }
    }

    /**
     * Called after questionIndex is raised, so the index equals the number of right answers. For
     * example, at 2, stars 1 and 2 turn yellow, star 3 grey and stars 4 and 5 white. At 5 all five
     * are yellow; any other value leaves the stars unchanged.
     */
    private void updateStars() {
        int index = questionIndex;
        if (index == 5) {
            star1Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star3Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star4Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star5Image.setImageResource(R.drawable.icon_answer_sing_yellow);
        } else if (index == 4) {
            star1Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star3Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star4Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star5Image.setImageResource(R.drawable.icon_answer_sing_grey);
        } else if (index == 3) {
            star1Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star3Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star4Image.setImageResource(R.drawable.icon_answer_sing_grey);
            star5Image.setImageResource(R.drawable.icon_answer_sing_white);
        } else if (index == 2) {
            star1Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star3Image.setImageResource(R.drawable.icon_answer_sing_grey);
            star4Image.setImageResource(R.drawable.icon_answer_sing_white);
            star5Image.setImageResource(R.drawable.icon_answer_sing_white);
        } else if (index == 1) {
            star1Image.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2Image.setImageResource(R.drawable.icon_answer_sing_grey);
            star3Image.setImageResource(R.drawable.icon_answer_sing_white);
            star4Image.setImageResource(R.drawable.icon_answer_sing_white);
            star5Image.setImageResource(R.drawable.icon_answer_sing_white);
        }
    }

    private void jumpToResult() {
        LevelNavigator.openResult(getActivity(), this);
    }

    /**
     * This Handler is bound to the looper of the thread that creates the fragment; message 100
     * refreshes the clock text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                // formatTime takes milliseconds, so 75 elapsed seconds are passed as 75000.
                timeText.setText(StringUtils.formatTime(elapsedSeconds * 1000));
            }
        }
    };
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // The task reschedules itself before anything else, so the clock keeps ticking until
            // the callbacks are removed.
            handler.postDelayed(timerTask, 1000);
            elapsedSeconds++;
            handler.sendEmptyMessage(100);
        }
    };
    /**
     * Runs once a second while the picture is shown. The first run comes at once and takes
     * countdownTicks from 0 to 1, so the run that finds 20 comes about 20 seconds later and
     * switches to the options phase on its own.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.debug("====count_click==" + countdownTicks);
            // On the tick count of 20, the task resets the count and shows the options instead of
            // posting itself again.
            if (countdownTicks == 20) {
                countdownTicks = 0;
                showingOptions = true;
                handler.removeCallbacks(countdownTask);
                QuestionLeveEntity question = questions.get(questionIndex);
                showQuestion(question);
            } else {
                handler.postDelayed(countdownTask, 1000);
                countdownTicks++;
            }
        }
    };
    private Runnable nextQuestionTask = new Runnable() {
        @Override
        public void run() {
            // Answering is allowed again first, so after a wrong answer the same options can be
            // tried once more.
            canAnswer = true;
            if (!getActivity().isFinishing()) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            // After a wrong answer, the index and the options on screen stay the same, and only
            // the dialog closes.
            if (lastResult == 1) {
                questionIndex++;
                // After the last question, the result screen opens. updateStars still runs with
                // index equal to questionCount, which fills all stars when there are five
                // questions.
                if (questionIndex == questionCount) {
                    jumpToResult();
                } else {
                    // The countdown is cleared and showingOptions is set to false, so the next
                    // question starts with its picture phase.
                    countdownTicks = 0;
                    handler.removeCallbacks(countdownTask);
                    showingOptions = false;
                    QuestionLeveEntity question = questions.get(questionIndex);
                    showQuestion(question);
                }
                updateStars();
            }
        }
    };

    private class OptionClickListener implements View.OnClickListener {
        /**
         * Position of this option in the question's option list, fixed when the listener is
         * attached.
         */
        private int optionIndex = 0;

        OptionClickListener(int index) {
            optionIndex = index;
        }

        @Override
        public void onClick(View view) {
            try {
                // Taps are ignored until questions are loaded and an answer has been set by the
                // first options phase.
                if (questions != null && questions.size() > 0 && answer != null) {
                    QuestionLeveEntity question = questions.get(questionIndex);
                    String s = question.getOption().get(optionIndex);
                    // Right or wrong is decided by comparing strings, not by position.
                    if (s.equals(answer)) {
                        showResultDialog(1);
                    } else {
                        showResultDialog(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
