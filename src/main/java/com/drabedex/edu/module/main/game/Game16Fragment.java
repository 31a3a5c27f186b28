/*
 * Runs a text quiz level. Each question fills up to five content text views and up to five option
 * text views, and a tap on an option is checked against the question's first answer. Data comes
 * from a serialized LeveAnswerData argument, which onActivityCreated copies and passes to
 * showQuestion. showResult blocks answering, shows a right or wrong dialog and posts
 * resultRunnable, which 1.5 seconds later closes the dialog and either moves to the next question
 * or leaves the same one for another try. One Handler drives that delay and a one-second
 * elapsed-time clock.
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
import com.drabedex.module.common.utils.AudioPlayer;
import com.drabedex.module.common.utils.FeedbackSound;
import com.drabedex.module.common.utils.LogUtils;
import com.drabedex.module.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Game16Fragment extends BaseFragment {

    private LeveAnswerData answerData;
    /**
     * Copy of the question list, filled only when the incoming list is non-empty; questionIndex
     * and questionCount index into it.
     */
    private List<QuestionLeveEntity> questions = new ArrayList<>();
    private CheckLeveEntity checkpoint = null;
    private int questionCount = 0;
    private int questionIndex = 0;
    private String audioUrl = null;
    /**
     * Set by each showQuestion from the first answer entry. A tap matches only when its option
     * string equals this value.
     */
    private String correctAnswer = null;
    private CommonDialogFragment dialog;
    /**
     * Cleared by showResult and restored by resultRunnable, so taps during the 1.5-second feedback
     * are ignored.
     */
    private boolean canAnswer = true;
    private int lastResult = 0;
    private TextView contentText1, contentText2, contentText3, contentText4, contentText5;
    private TextView optionText1, optionText2, optionText3, optionText4, optionText5;
    private ImageView audioButton;
    private ImageView starImage1;
    private ImageView starImage2;
    private ImageView starImage3;
    private ImageView starImage4;
    private ImageView starImage5;
    private TextView timeText;
    /**
     * Views held in on-screen order, so content entry i goes to view i; the option list follows
     * the same rule.
     */
    private List<TextView> contentTextViews = new ArrayList<TextView>();
    private List<TextView> optionTextViews = new ArrayList<TextView>();
    /**
     * A wrong answer only re-enables answering and closes the dialog. A right answer advances the
     * index and either ends the level or shows the next question.
     */
    private Runnable resultRunnable = new Runnable() {
        public void run() {
            canAnswer = true;
            if (!getActivity().isFinishing() && dialog != null) {
                dialog.dismiss();
            }
            if (lastResult == 1) {
                questionIndex = questionIndex + 1;
                if (questionIndex == questionCount) {
                    finishLevel();
                } else {
                    QuestionLeveEntity question = questions.get(questionIndex);
                    showQuestion(question);
                }
                // Runs after both branches, so the stars also update after the final question.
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
            if (msg.what == 100) {
                // Message 100 comes from timerRunnable once a second. Seconds are multiplied by
                // 1000 because StringUtils.formatTime takes milliseconds; 75 s becomes 75000.
                timeText.setText(StringUtils.formatTime(elapsedSeconds * 1000));
            }
        }
    };
    private int elapsedSeconds;
    private Runnable timerRunnable = new Runnable() {
        public void run() {
            // Reposts before counting, so the chain keeps one-second spacing until onDestroy
            // removes it.
            handler.postDelayed(timerRunnable, 1000);
            elapsedSeconds += 1;
            handler.sendEmptyMessage(100);
        }
    };

    /**
     * Stores the level data under "data" in the arguments for onCreate to read back; Android keeps
     * the arguments when it recreates the fragment.
     */
    public static Game16Fragment newInstance(LeveAnswerData answerData) {
        Game16Fragment fragment = new Game16Fragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("data", answerData);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_game16;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        answerData = (LeveAnswerData) getArguments().getSerializable("data");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the clock and any pending result callback, so neither touches views after the
        // fragment is gone.
        handler.removeCallbacks(resultRunnable);
        handler.removeCallbacks(timerRunnable);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        contentText1 = (TextView) rootView.findViewById(R.id.tv_content51);
        contentText2 = (TextView) rootView.findViewById(R.id.tv_content52);
        contentText3 = (TextView) rootView.findViewById(R.id.tv_content53);
        contentText4 = (TextView) rootView.findViewById(R.id.tv_content54);
        contentText5 = (TextView) rootView.findViewById(R.id.tv_content55);
        // Clearing first means that if initViews runs again, the list holds only the current views
        // and not stale ones ahead of them.
        contentTextViews.clear();
        contentTextViews.add(contentText1);
        contentTextViews.add(contentText2);
        contentTextViews.add(contentText3);
        contentTextViews.add(contentText4);
        contentTextViews.add(contentText5);
        optionText1 = (TextView) rootView.findViewById(R.id.tv_option51);
        optionText2 = (TextView) rootView.findViewById(R.id.tv_option52);
        optionText3 = (TextView) rootView.findViewById(R.id.tv_option53);
        optionText4 = (TextView) rootView.findViewById(R.id.tv_option54);
        optionText5 = (TextView) rootView.findViewById(R.id.tv_option55);
        optionTextViews.clear();
        optionTextViews.add(optionText1);
        optionTextViews.add(optionText2);
        optionTextViews.add(optionText3);
        optionTextViews.add(optionText4);
        optionTextViews.add(optionText5);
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
        // The index passed in must match the view's position in optionTextViews, because the tap
        // is checked against that option entry.
        optionText1.setOnClickListener(new OptionClickListener(0));
        optionText2.setOnClickListener(new OptionClickListener(1));
        optionText3.setOnClickListener(new OptionClickListener(2));
        optionText4.setOnClickListener(new OptionClickListener(3));
        optionText5.setOnClickListener(new OptionClickListener(4));
    }

    /**
     * 设置数据
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<QuestionLeveEntity> question_list = answerData.getQuestion_list();
        CheckLeveEntity checkpoint = answerData.getCheckpoint();
        // The checkpoint and at least one question are required. Otherwise nothing is shown and
        // the clock is not started.
        if (checkpoint != null && question_list != null && question_list.size() > 0) {
            this.checkpoint = checkpoint;
            questions.clear();
            questions.addAll(question_list);
            questionCount = question_list.size();
            questionIndex = 0;
            showQuestion(question_list.get(questionIndex));
            // Removing before posting keeps one timer chain, so the clock cannot double its rate.
            handler.removeCallbacks(timerRunnable);
            handler.post(timerRunnable);
        }
    }

    /**
     * Every question plays the first checkpoint tip, which audioButton then replays.
     */
    private void showQuestion(QuestionLeveEntity question) {
        if (checkpoint != null) {
            audioUrl = checkpoint.getTips_audio().get(0).getAudio();
            AudioPlayer.play(audioUrl);
        }
        if (question.getContent() != null) {
            LogUtils.debug("====content==" + question.getContent().size());
            // More than five entries throws IndexOutOfBoundsException. Fewer entries hide the
            // spare views.
            for (int i = 0; i < question.getContent().size(); i++) {
                String item = question.getContent().get(i);
                contentTextViews.get(i).setText(item);
            }
            showFirst(contentTextViews, question.getContent().size());
        }
        if (question.getOption() != null) {
            LogUtils.debug("====option==" + question.getOption().size());
            // Options follow the same five-view limit as the content.
            for (int i = 0; i < question.getOption().size(); i++) {
                String item = question.getOption().get(i);
                optionTextViews.get(i).setText(item);
            }
            showFirst(optionTextViews, question.getOption().size());
        }
        // The answer list is read without a null check, so each question needs at least one answer
        // entry.
        correctAnswer = question.getAnswer().get(0);
    }

    private class OptionClickListener implements View.OnClickListener {

        private int optionIndex = 0;

        public OptionClickListener(int index) {
            optionIndex = index;
        }

        @Override
        public void onClick(View v) {
            try {
                // Exceptions, for example an option index beyond the list, are caught and printed
                // instead of crashing the screen.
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
            // Posted before the dialog is shown; the 1500 ms delay is how long the feedback stays
            // up.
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
        // questionIndex now counts the correct answers. The first n stars turn yellow, the next
        // turns grey and the rest turn white; for example, 3 gives three yellow, one grey and one
        // white. At 5 all are yellow, and 0 or values above 5 leave the stars unchanged.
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
        // Hands the host activity and this fragment to LevelNavigator.openResult after the last
        // question is answered correctly.
        LevelNavigator.openResult(getActivity(), this);
    }
}
