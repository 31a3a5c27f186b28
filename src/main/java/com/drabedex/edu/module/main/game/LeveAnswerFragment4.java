/*
 * Runs one timed quiz level over the question list passed in through the fragment arguments. Each
 * question first shows a preview image with a roughly 20-second countdown, then switches to an
 * answer phase with a second image and a grid of nine option images; tapping the preview switches
 * early. A picked option is compared with the question's first answer, a right or wrong dialog
 * shows, and 1.5 seconds later only a right answer advances, so a wrong one leaves the same
 * question open. One Handler drives the countdown, the elapsed-time clock and the delayed advance,
 * and onDestroy removes all three.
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
import com.drabedex.module.common.utils.FeedbackSound;
import com.drabedex.module.common.utils.LogUtils;
import com.drabedex.module.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 9宫格看图
 */
public class LeveAnswerFragment4 extends BaseFragment {
    private CommonDialogFragment dialog;
    private LeveAnswerData answerData;
    private ImageView contentImage;
    private View optionLayout;
    private LinearLayout optionTextLayout;
    private TextView audioText;
    private ImageView optionImage1;
    private ImageView optionImage2;
    private ImageView optionImage3;
    private ImageView optionImage4;
    private ImageView optionImage5;
    private ImageView optionImage6;
    private ImageView optionImage7;
    private ImageView optionImage8;
    private ImageView optionImage9;
    private ImageView audioButton;
    private ImageView starImage1;
    private ImageView starImage2;
    private ImageView starImage3;
    private ImageView starImage4;
    private ImageView starImage5;
    private TextView timeText;
    private List<QuestionLeveEntity> questions = new ArrayList<>();
    private CheckLeveEntity checkpoint = null;
    private int questionCount = 0;
    private int questionIndex = 0;
    private String audioUrl = null;

    /**
     * Stores the level data under the "data" key that onCreate reads back, so instances must be
     * built here rather than with the bare constructor.
     */
    public static LeveAnswerFragment4 newInstance(LeveAnswerData data) {
        LeveAnswerFragment4 fragment = new LeveAnswerFragment4();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Filled from the question's first answer entry only in the answer phase; option taps compare
     * their option string against it with equals.
     */
    private String correctAnswer = null;
    /**
     * Gate that lets one option tap through per question; cleared by showAnswerDialog and set
     * again when nextQuestionTask runs 1.5 seconds later.
     */
    private boolean canAnswer = true;
    /**
     * 1 for a right answer, 0 for a wrong one; nextQuestionTask reads it to decide whether to
     * advance.
     */
    private int answerResult = 0;
    private int elapsedSeconds;
    /**
     * False while the preview image is shown, true once the option grid is shown; showQuestion
     * branches on it.
     */
    private boolean answerPhase = false;
    /**
     * Allows a tap on the preview to skip the countdown once; showQuestion sets it to true again
     * for each new preview.
     */
    private boolean skipEnabled = true;
    private int countdownTicks = 0;
    /**
     * Runs once per second while a preview is shown. showQuestion posts it with no delay at 0
     * ticks, so the run at about t seconds sees t ticks; the run at about 20 seconds sees 20 and
     * switches the same question to the answer phase.
     */
    private Runnable clickCountdown = new Runnable() {
        @Override
        public void run() {
            LogUtils.debug("====count_click==" + countdownTicks);
            if (countdownTicks == 20) {
                countdownTicks = 0;
                answerPhase = true;
                // Drops any copy still queued so the countdown cannot fire again during the answer
                // phase.
                handler.removeCallbacks(clickCountdown);
                QuestionLeveEntity question = questions.get(questionIndex);
                showQuestion(question);

            } else {
                handler.postDelayed(clickCountdown, 1000);
                countdownTicks++;
            }

        }
    };
    /**
     * Posted 1.5 seconds after an answer. It always reopens answering and dismisses the dialog,
     * but only a right answer moves on: the last right answer opens the result screen, any other
     * resets the countdown and shows the next question in preview.
     */
    private Runnable nextQuestionTask = new Runnable() {
        @Override
        public void run() {
            canAnswer = true;
            // Skips the dismiss while the activity is closing.
            if (!getActivity().isFinishing() && dialog != null) {
                dialog.dismiss();
            }
            if (answerResult == 1) {
                questionIndex++;
                if (questionIndex == questionCount) {
                    showResult();
                } else {
                    countdownTicks = 0;
                    handler.removeCallbacks(clickCountdown);
                    answerPhase = false;
                    QuestionLeveEntity question = questions.get(questionIndex);
                    showQuestion(question);
                }
                // Runs after the index has already moved forward, so the stars reflect how many
                // questions were answered right.
                updateStars();
            }
        }
    };
    /**
     * A Handler built with no looper uses the looper of the thread that creates the fragment;
     * message 100 repaints the clock text from elapsedSeconds.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 100) {
                // Converts whole seconds to milliseconds for formatTime, for example 75 seconds
                // becomes 75000.
                long timeMillis = elapsedSeconds * 1000;
                timeText.setText(StringUtils.formatTime(timeMillis));
            }
        }
    };
    /**
     * Reschedules itself before counting, so it keeps ticking every second until onDestroy removes
     * it; each tick asks the handler to repaint the time.
     */
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(timerTask, 1000);
            elapsedSeconds++;
            handler.sendEmptyMessage(100);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_game7;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the object stored by newInstance; the cast holds only if that key carries a
        // LeveAnswerData.
        answerData = (LeveAnswerData) getArguments().getSerializable("data");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All three runnables re-post themselves or run later, so they are removed here to stop
        // them touching views after the fragment is gone.
        handler.removeCallbacks(nextQuestionTask);
        handler.removeCallbacks(timerTask);
        handler.removeCallbacks(clickCountdown);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        contentImage = (ImageView) rootView.findViewById(R.id.iv_content);
        optionLayout = rootView.findViewById(R.id.layout_option9);
        optionTextLayout = (LinearLayout) rootView.findViewById(R.id.layout_option9_txt);
        audioText = (TextView) rootView.findViewById(R.id.tv_audio_txt);
        optionImage1 = (ImageView) rootView.findViewById(R.id.iv_option91);
        optionImage2 = (ImageView) rootView.findViewById(R.id.iv_option92);
        optionImage3 = (ImageView) rootView.findViewById(R.id.iv_option93);
        optionImage4 = (ImageView) rootView.findViewById(R.id.iv_option94);
        optionImage5 = (ImageView) rootView.findViewById(R.id.iv_option95);
        optionImage6 = (ImageView) rootView.findViewById(R.id.iv_option96);
        optionImage7 = (ImageView) rootView.findViewById(R.id.iv_option97);
        optionImage8 = (ImageView) rootView.findViewById(R.id.iv_option98);
        optionImage9 = (ImageView) rootView.findViewById(R.id.iv_option99);
        audioButton = (ImageView) rootView.findViewById(R.id.iv_btn_audio);
        starImage1 = (ImageView) rootView.findViewById(R.id.iv_star1);
        starImage2 = (ImageView) rootView.findViewById(R.id.iv_star2);
        starImage3 = (ImageView) rootView.findViewById(R.id.iv_star3);
        starImage4 = (ImageView) rootView.findViewById(R.id.iv_star4);
        starImage5 = (ImageView) rootView.findViewById(R.id.iv_star5);
        timeText = (TextView) rootView.findViewById(R.id.tv_time);
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!StringUtils.isEmpty(audioUrl)) {
                    AudioPlayer.play(audioUrl);
                }
            }
        });
        // Each listener carries the grid position 0 to 8, which indexes into the current
        // question's option list.
        optionImage1.setOnClickListener(new LeveAnswerFragment4.AnswerClickListener(0));
        optionImage2.setOnClickListener(new LeveAnswerFragment4.AnswerClickListener(1));
        optionImage3.setOnClickListener(new LeveAnswerFragment4.AnswerClickListener(2));
        optionImage4.setOnClickListener(new LeveAnswerFragment4.AnswerClickListener(3));
        optionImage5.setOnClickListener(new LeveAnswerFragment4.AnswerClickListener(4));
        optionImage6.setOnClickListener(new LeveAnswerFragment4.AnswerClickListener(5));
        optionImage7.setOnClickListener(new LeveAnswerFragment4.AnswerClickListener(6));
        optionImage8.setOnClickListener(new LeveAnswerFragment4.AnswerClickListener(7));
        optionImage9.setOnClickListener(new LeveAnswerFragment4.AnswerClickListener(8));
        // Tapping the preview image ends the countdown at once and shows the answer phase of the
        // current question.
        contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (skipEnabled) {
                    skipEnabled = false;
                    countdownTicks = 0;
                    handler.removeCallbacks(clickCountdown);
                    answerPhase = true;
                    QuestionLeveEntity question = questions.get(questionIndex);
                    showQuestion(question);
                }
            }
        });
        // Same skip as the preview image, so a tap on either area has one effect per preview
        // because skipEnabled is cleared first.
        optionTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (skipEnabled) {
                    skipEnabled = false;
                    countdownTicks = 0;
                    handler.removeCallbacks(clickCountdown);
                    answerPhase = true;
                    QuestionLeveEntity question = questions.get(questionIndex);
                    showQuestion(question);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<QuestionLeveEntity> questionList = answerData.getQuestion_list();
        CheckLeveEntity checkpoint = answerData.getCheckpoint();
        // With no checkpoint or an empty question list nothing is shown and the clock never
        // starts.
        if (checkpoint != null && questionList != null && questionList.size() > 0) {
            this.checkpoint = checkpoint;
            this.questions.clear();
            this.questions.addAll(questionList);
            // Cached so nextQuestionTask can tell when the last question was answered right.
            questionCount = questionList.size();
            questionIndex = 0;
            QuestionLeveEntity question = questionList.get(questionIndex);
            showQuestion(question);
            // Removing before posting keeps a second call from starting a second clock that would
            // count twice as fast.
            handler.removeCallbacks(timerTask);
            handler.post(timerTask);
        }
    }

    /**
     * Shows one question in the phase given by answerPhase. It expects at least two tip-audio
     * entries, two content images, nine options and one answer on the question.
     */
    private void showQuestion(QuestionLeveEntity question) {
        if (checkpoint != null) {
            // Tip entry 0 supplies the label text in both phases and the audio for the preview;
            // the answer phase swaps in the audio of entry 1.
            audioUrl = (checkpoint.getTips_audio().get(0)).getAudio();
            audioText.setText((checkpoint.getTips_audio().get(0)).getText());
            if (answerPhase) {
                audioUrl = (checkpoint.getTips_audio().get(1)).getAudio();
            }
            // The chosen tip audio plays each time a question or phase is shown, and audioButton
            // replays the same URL.
            AudioPlayer.play(audioUrl);
        }
        if (!answerPhase) {
            LogUtils.debug("====0000==");
            skipEnabled = true;
            optionLayout.setVisibility(View.GONE);
            optionTextLayout.setVisibility(View.VISIBLE);
            // Preview phase: the first content image is shown with the option grid hidden and the
            // countdown restarted from 0.
            GlideImageLoader.loadImageWithPlaceholder(question.getContent().get(0), R.drawable.red_background2, contentImage);
            countdownTicks = 0;
            handler.removeCallbacks(clickCountdown);
            handler.post(clickCountdown);
        } else {
            LogUtils.debug("====1111==");
            skipEnabled = false;
            handler.removeCallbacks(clickCountdown);
            // Answer phase: the second content image replaces the preview and the option grid
            // becomes visible.
            GlideImageLoader.loadImageWithPlaceholder(question.getContent().get(1), R.drawable.red_background2, contentImage);
            optionLayout.setVisibility(View.VISIBLE);
            optionTextLayout.setVisibility(View.GONE);
        }
        if (answerPhase) {
            LogUtils.debug("====content==" + question.getContent().size());
            // Only the first answer entry is used, so a question with several answers is judged
            // against that one alone.
            correctAnswer = question.getAnswer().get(0);
            LogUtils.debug("====option==" + question.getOption().size());
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(0), R.drawable.red_background2, optionImage1);
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(1), R.drawable.red_background2, optionImage2);
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(2), R.drawable.red_background2, optionImage3);
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(3), R.drawable.red_background2, optionImage4);
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(4), R.drawable.red_background2, optionImage5);
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(5), R.drawable.red_background2, optionImage6);
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(6), R.drawable.red_background2, optionImage7);
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(7), R.drawable.red_background2, optionImage8);
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(8), R.drawable.red_background2, optionImage9);
        }
    }

    /**
     * Records the result, blocks further taps, schedules the advance, then shows a dialog that a
     * touch outside cannot cancel.
     */
    private void showAnswerDialog(int result) {
        if (canAnswer) {
            answerResult = result;
            canAnswer = false;
            // Posted before the dialog is built so the advance happens 1.5 seconds later whatever
            // the dialog does.
            handler.postDelayed(nextQuestionTask, 1500);
            dialog = CommonDialogFragment.newInstance();
            if (result == 1) {
                FeedbackSound.playRight();
                dialog.setLayoutId(R.layout.dialog_leve_answer_right);
            } else {
                FeedbackSound.playWrong();
                dialog.setLayoutId(R.layout.dialog_leve_answer_wrong);
            }
            dialog.setDimAmount(0.7f).setOutCancel(false).setAnimStyle(R.style.DialogAnimation) .show(this.getChildFragmentManager());
        }
    }

    /**
     * 更新星星
     */
    private void updateStars() {
        // Five star images map questionIndex 1 to 5 onto lit stars; for example index 2 lights
        // stars 1 and 2 yellow, shows star 3 grey and stars 4 and 5 white. Other index values
        // leave the stars unchanged.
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
     * 显示结果
     */
    private void showResult() {
        // Reached only from nextQuestionTask after the last question is answered right.
        LevelNavigator.openResult(getActivity(), this);
    }

    /**
     * Checks one grid cell against the stored answer and reports the result through
     * showAnswerDialog.
     */
    private class AnswerClickListener implements View.OnClickListener {
        private int index = 0;

        public AnswerClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            try {
                // Does nothing until the answer phase has set correctAnswer for the first time.
                if (questions != null && questions.size() > 0 && correctAnswer != null) {
                    QuestionLeveEntity question = questions.get(questionIndex);
                    // A right pick means the option string at this cell equals the stored answer
                    // string, for example two identical image addresses.
                    if (question.getOption().get(index).equals(correctAnswer)) {
                        showAnswerDialog(1);
                    } else {
                        showAnswerDialog(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
