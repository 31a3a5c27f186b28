/*
 * Runs one level of a memorise-then-answer quiz in which each question goes through two phases. In
 * the first phase the content letters are shown, the first tip audio plays and a ten-second
 * countdown runs; tapping the content or option area ends it early. In the second phase the second
 * tip audio plays and the options can be tapped. A correct pick shows a dialog for 1.5 seconds,
 * then moves to the next question or to the result page, and a wrong pick leaves the same options
 * open. A one-second timer shared through the same handler shows the elapsed time throughout.
 */
package com.drabedex.edu.module.main.game;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 关卡答题模式2
 */
public class LeveAnswerFragment2 extends BaseFragment {
    /**
     * Read from the arguments in onCreate and used once in onActivityCreated to load the
     * checkpoint and questions.
     */
    private LeveAnswerData data;
    private CommonDialogFragment dialog;
    /**
     * Local copy of the level's questions; questionIndex points into it, questionCount holds its
     * size, and the level ends when questionIndex reaches questionCount.
     */
    private List<QuestionLeveEntity> questionList = new ArrayList<>();
    private CheckLeveEntity checkpoint = null;
    /**
     * elapsedSeconds is only ever incremented by timerRunnable and is shown in timeText.
     */
    private int questionCount = 0, questionIndex = 0, elapsedSeconds;
    /**
     * Holds the tip audio last chosen by showQuestion, so the audio button replays whichever
     * phase's tip is current.
     */
    private String audioUrl = null;
    private FrameLayout contentFrame;//内容部分布局
    private View contentLayout;//内容部分布局
    private LinearLayout content8TxtLayout;//内容字母布局
    private LinearLayout optionLayout, optionLayout2;//选项布局
    private TextView audioTxt;//讲解

    /**
     * Filled in the order tv_content51..55, so contentList item i goes to slot i; a question with
     * more than five content items would overflow this list.
     */
    private List<TextView> contentTextViews = new ArrayList<>();
    private TextView content1Text;//内容1
    private TextView content2Text;//内容2
    private TextView content3Text;//内容3
    private TextView content4Text;//内容4
    private TextView content5Text;//内容5

    /**
     * Same ordering rule for options: OptionClickListener's index and the option text at that
     * index both refer to this list.
     */
    private List<TextView> optionTextViews = new ArrayList<>();
    private TextView option1Text;//选项1
    private TextView option2Text;//选项2
    private TextView option3Text;//选项3
    private TextView option4Text;//选项4
    private TextView option5Text;//选项5


    private ImageView audioButton;
    private ImageView star1;//星星1
    private ImageView star2;//星星2
    private ImageView star3;//星星3
    private ImageView star4;//星星4
    private ImageView star5;//星星5
    private TextView timeText;//时间

    /**
     * Both lists are cleared and refilled per question; answerList holds the texts an option must
     * equal to count as correct.
     */
    List<String> contentList = new ArrayList<>();
    List<String> answerList = new ArrayList<>();

    /**
     * The level data travels as a Serializable argument under the key "data", which onCreate reads
     * back.
     */
    public static LeveAnswerFragment2 newInstance(LeveAnswerData data) {
        LeveAnswerFragment2 fragment = new LeveAnswerFragment2();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_game11;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle is read without a null check, so the fragment must be created
        // through newInstance.
        data = (LeveAnswerData) getArguments().getSerializable("data");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All four runnables touch views or the activity, so each is removed here to stop it
        // running after the fragment is gone.
        handler.removeCallbacks(advanceRunnable);
        handler.removeCallbacks(timerRunnable);
        handler.removeCallbacks(countdownRunnable);
        handler.removeCallbacks(resultDismissRunnable);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        contentFrame = rootView.findViewById(R.id.fl_content);
        contentLayout = rootView.findViewById(R.id.layout_content8);
        content8TxtLayout = rootView.findViewById(R.id.layout_content8_txt);
        optionLayout = rootView.findViewById(R.id.layout_option8_txt);
        optionLayout2 = rootView.findViewById(R.id.layout_option8_txt2);

        audioTxt = rootView.findViewById(R.id.tv_audio_txt);

        // Clearing before adding keeps the lists at exactly five entries if the views are built
        // again for the same fragment instance.
        contentTextViews.clear();
        content1Text = rootView.findViewById(R.id.tv_content51);
        contentTextViews.add(content1Text);
        content2Text = rootView.findViewById(R.id.tv_content52);
        contentTextViews.add(content2Text);
        content3Text = rootView.findViewById(R.id.tv_content53);
        contentTextViews.add(content3Text);
        content4Text = rootView.findViewById(R.id.tv_content54);
        contentTextViews.add(content4Text);
        content5Text = rootView.findViewById(R.id.tv_content55);
        contentTextViews.add(content5Text);

        optionTextViews.clear();
        option1Text = rootView.findViewById(R.id.tv_option51);
        optionTextViews.add(option1Text);
        option2Text = rootView.findViewById(R.id.tv_option52);
        optionTextViews.add(option2Text);
        option3Text = rootView.findViewById(R.id.tv_option53);
        optionTextViews.add(option3Text);
        option4Text = rootView.findViewById(R.id.tv_option54);
        optionTextViews.add(option4Text);
        option5Text = rootView.findViewById(R.id.tv_option55);
        optionTextViews.add(option5Text);

        audioButton = rootView.findViewById(R.id.iv_btn_audio);
        star1 = rootView.findViewById(R.id.iv_star1);
        star2 = rootView.findViewById(R.id.iv_star2);
        star3 = rootView.findViewById(R.id.iv_star3);
        star4 = rootView.findViewById(R.id.iv_star4);
        star5 = rootView.findViewById(R.id.iv_star5);
        timeText = rootView.findViewById(R.id.tv_time);

        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replays the current phase's tip; nothing happens before showQuestion has set a
                // URL.
                if (!StringUtils.isEmpty(audioUrl)) {
                    AudioPlayer.play(audioUrl);
                }
            }
        });

        //选项文字
        option1Text.setOnClickListener(new OptionClickListener(0));
        // Each listener keeps the position of its own text view so the tapped text can be read
        // back from optionTextViews.
        option2Text.setOnClickListener(new OptionClickListener(1));
        option3Text.setOnClickListener(new OptionClickListener(2));
        option4Text.setOnClickListener(new OptionClickListener(3));
        option5Text.setOnClickListener(new OptionClickListener(4));
        //外层
        contentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping during the countdown phase ends it at once; this sets the same state the
                // countdown sets at tick 10 and redraws the question in the answer phase.
                if (acceptingInput) {
                    acceptingInput = false;
                    countdownTicks = 0;
                    handler.removeCallbacks(countdownRunnable);
                    timedOut = true;
                    QuestionLeveEntity question = questionList.get(questionIndex);
                    showQuestion(question); // 刷新题目状态
                }
            }
        });
        //选项区域，点击跳过倒计时
        optionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same early switch as the content tap, reached from the option area shown during
                // the countdown phase.
                if (acceptingInput) {
                    acceptingInput = false;
                    countdownTicks = 0;
                    handler.removeCallbacks(countdownRunnable);
                    timedOut = true;
                    QuestionLeveEntity question = questionList.get(questionIndex);
                    showQuestion(question); // 刷新题目状态
                }
            }
        });
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This local list shadows the field; the field only receives a copy once the checks pass.
        List<QuestionLeveEntity> questionList = data.getQuestion_list();
        CheckLeveEntity checkLeveEntity = data.getCheckpoint();
        // Without a checkpoint or at least one question nothing is shown and the clock never
        // starts.
        if (checkLeveEntity != null && questionList != null && questionList.size() > 0) {
            checkpoint = checkLeveEntity;
            this.questionList.clear();
            this.questionList.addAll(questionList);
            questionCount = questionList.size();
            questionIndex = 0;

            showQuestion(questionList.get(questionIndex));
            // Removing before posting prevents a second self-rescheduling timer chain, which would
            // make the clock advance twice per second.
            handler.removeCallbacks(timerRunnable);
            handler.post(timerRunnable);
        }
    }

    /**
     * Called by advanceRunnable once the last question has been answered correctly.
     */
    private void goToResultPage() {
        LevelNavigator.openResult(getActivity(), this);
    }


    /**
     * countdownTicks counts seconds of the countdown phase. timedOut selects the phase that
     * showQuestion draws. acceptingInput is true only during the countdown phase, and while it is
     * true option taps are ignored.
     */
    private int countdownTicks = 0;
    private boolean timedOut = false;
    private boolean acceptingInput = true;

    // 倒计时10秒后切换到选项状态
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.debug("====count_click==" + countdownTicks);
            // The first run happens right away with ticks 0 and raises it to 1; runs at 1 s
            // through 9 s raise it to 10; the run at about 10 s sees 10 and switches phases.
            if (countdownTicks == 10) {
                countdownTicks = 0;
                timedOut = true;
                handler.removeCallbacks(countdownRunnable);
                QuestionLeveEntity question = questionList.get(questionIndex);
                showQuestion(question); // 刷新题目状态
            } else {
                handler.postDelayed(countdownRunnable, 1000);
                countdownTicks++;
            }
        }
    };

    /**
     * Redraws the current question for the phase given by timedOut; it is called at each question
     * start and again when the phase switches.
     */
    private void showQuestion(QuestionLeveEntity question) {
        if (checkpoint != null) {
            // The text always comes from tip 0, while the audio moves to tip 1 in the answer
            // phase, so tips_audio needs two entries by then.
            audioUrl = checkpoint.getTips_audio().get(0).getAudio();
            audioTxt.setText(checkpoint.getTips_audio().get(0).getText());
            if(timedOut) {
                audioUrl = checkpoint.getTips_audio().get(1).getAudio();
            }
            AudioPlayer.play(audioUrl);
        }
        if (question.getContent() != null) {
            LogUtils.debug("====content==" + question.getContent().size());
            contentList.clear();
            contentList.addAll(question.getContent());
        }
        if (question.getOption() != null) {
            // Options are written and their backgrounds reset in both phases; more than five
            // options would go past optionTextViews.
            for (int i = 0; i < question.getOption().size(); i++) {
                optionTextViews.get(i).setText(question.getOption().get(i));
                //恢复背景
                optionTextViews.get(i).setBackgroundResource(R.drawable.bg_answer_leve_content8_txt);
            }
            showFirst(optionTextViews, question.getOption().size());
        }
        if (question.getAnswer() != null) {
            LogUtils.debug("====answer==" + question.getAnswer().size());
            answerList.clear();
            answerList.addAll(question.getAnswer());
        }
        // Countdown phase: letters area and first option layout visible, countdown restarted from
        // zero. Answer phase: the other pair of layouts is shown instead.
        if (!timedOut) {
            LogUtils.debug("====0000==");
            acceptingInput = true;
            contentLayout.setVisibility(View.VISIBLE);
            content8TxtLayout.setVisibility(View.GONE);
            optionLayout.setVisibility(View.VISIBLE);
            optionLayout2.setVisibility(View.GONE);
            for (int i = 0; i < contentList.size(); i++) {
                //恢复字母颜色
                contentTextViews.get(i).setTextColor(context.getResources().getColor(R.color.white));
                contentTextViews.get(i).setText(contentList.get(i));
                contentTextViews.get(i).setBackgroundResource(R.drawable.bg_answer_leve_content8_txt);
            }
            showFirst(contentTextViews, contentList.size());
            // Resetting and removing first keeps a single countdown chain even if a previous one
            // was still pending.
            countdownTicks = 0;
            handler.removeCallbacks(countdownRunnable);
            handler.post(countdownRunnable); // 启动新的倒计时
        } else {
            LogUtils.debug("====1111==");
            acceptingInput = false;
            // Clears any pending tick so the countdown cannot redraw the question a second time
            // once the answer phase is showing.
            handler.removeCallbacks(countdownRunnable); // 防止误触发
            contentLayout.setVisibility(View.GONE);
            content8TxtLayout.setVisibility(View.VISIBLE);
            optionLayout.setVisibility(View.GONE);
            optionLayout2.setVisibility(View.VISIBLE);
        }

    }

    /**
     * canShowResult blocks further dialogs until the pending runnable clears it. resultType
     * remembers the last verdict for that runnable.
     */
    private boolean canShowResult = true;
    private int resultType = 0; // 0 = false, 1 = true

    /**
     * Taps within the 1.5-second dialog window are ignored because canShowResult is false until
     * advanceRunnable runs.
     */
    private void showResultAndAdvance(int isCorrect) {
        if (canShowResult) {
            resultType = isCorrect;
            canShowResult = false;
            // The runnable is queued before the dialog is built, so the dismissal and the move to
            // the next question happen 1.5 s after the tap.
            handler.postDelayed(advanceRunnable, 1500); // 延时关闭弹窗，答对则进入下一题
            dialog = CommonDialogFragment.newInstance();
            if (isCorrect == 1) {
                FeedbackSound.playRight();
                dialog.setLayoutId(R.layout.dialog_leve_answer_right);
            } else {
                FeedbackSound.playWrong();
                dialog.setLayoutId(R.layout.dialog_leve_answer_wrong);
            }
            dialog.setDimAmount(0.7f).setOutCancel(false).setAnimStyle(R.style.DialogAnimation)
                    .show(getChildFragmentManager());
        }
    }

    /**
     * Shows the same verdict dialog as showResultAndAdvance, but its runnable only dismisses it
     * and updates stars, without changing the question.
     */
    private void showResultOnly(int isCorrect) {
        if (canShowResult) {
            resultType = isCorrect;
            canShowResult = false;
            handler.postDelayed(resultDismissRunnable, 1500); // ❌仅消失，不推进
            dialog = CommonDialogFragment.newInstance();
            if (isCorrect == 1) {
                FeedbackSound.playRight();
                dialog.setLayoutId(R.layout.dialog_leve_answer_right);
            } else {
                FeedbackSound.playWrong();
                dialog.setLayoutId(R.layout.dialog_leve_answer_wrong);
            }
            dialog.setDimAmount(0.7f).setOutCancel(false).setAnimStyle(R.style.DialogAnimation)
                    .show(getChildFragmentManager());
        }
    }

    // ✅ 推进组件
    private Runnable advanceRunnable = new Runnable() {
        @Override
        public void run() {
            canShowResult = true;
            // The dialog is dismissed only if the activity is still active; with a finishing
            // activity it is left as is.
            if (!getActivity().isFinishing() && dialog != null) {
                dialog.dismiss(); // 关闭弹窗，若未消失
            }
            // On a wrong verdict nothing else changes, so the question stays in the answer phase
            // and another option can be tried.
            if (resultType == 1) {
                questionIndex++;
                // Example with five questions: after the fifth correct answer questionIndex
                // becomes 5, which equals questionCount, so the result page opens.
                if (questionIndex == questionCount) {
                    goToResultPage();
                } else {
                    countdownTicks = 0;
                    handler.removeCallbacks(countdownRunnable);
                    // Resetting timedOut makes showQuestion start the next question in the
                    // countdown phase with a fresh countdown.
                    timedOut = false;
                    QuestionLeveEntity question = questionList.get(questionIndex);
                    showQuestion(question); // 刷新题目状态
                }
                // Runs after the increment, so the stars reflect how many questions have been
                // answered correctly, including on the last one.
                updateStars();
            }
        }
    };

    // ✅ 仅消失
    private Runnable resultDismissRunnable = new Runnable() {
        @Override
        public void run() {
            canShowResult = true;
            if (!getActivity().isFinishing() && dialog != null) {
                dialog.dismiss(); // 关闭弹窗，若未消失
            }
            if (resultType == 1) {
                // Stars are refreshed for a correct verdict even though questionIndex has not
                // changed here.
                updateStars();
            }

        }
    };


    /**
     * Message 100 is the only one handled; it turns elapsedSeconds into milliseconds for
     * formatTime, for example 75 seconds is passed as 75000.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                timeText.setText(StringUtils.formatTime(elapsedSeconds * 1000));
            }
        }
    };
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling before counting keeps the one-second chain going, and the display
            // update is then sent as a separate message.
            handler.postDelayed(timerRunnable, 1000);
            elapsedSeconds++;
            handler.sendEmptyMessage(100);
        }
    };


    /**
     * questionIndex n from 1 to 5 gives n yellow stars, the next star grey and the rest white. For
     * example, 2 gives yellow, yellow, grey, white, white. For 0 or above 5 no star changes.
     */
    private void updateStars() {
        if (questionIndex == 5) {
            star1.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2.setImageResource(R.drawable.icon_answer_sing_yellow);
            star3.setImageResource(R.drawable.icon_answer_sing_yellow);
            star4.setImageResource(R.drawable.icon_answer_sing_yellow);
            star5.setImageResource(R.drawable.icon_answer_sing_yellow);
        } else if (questionIndex == 4) {
            star1.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2.setImageResource(R.drawable.icon_answer_sing_yellow);
            star3.setImageResource(R.drawable.icon_answer_sing_yellow);
            star4.setImageResource(R.drawable.icon_answer_sing_yellow);
            star5.setImageResource(R.drawable.icon_answer_sing_grey);
        } else if (questionIndex == 3) {
            star1.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2.setImageResource(R.drawable.icon_answer_sing_yellow);
            star3.setImageResource(R.drawable.icon_answer_sing_yellow);
            star4.setImageResource(R.drawable.icon_answer_sing_grey);
            star5.setImageResource(R.drawable.icon_answer_sing_white);
        } else if (questionIndex == 2) {
            star1.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2.setImageResource(R.drawable.icon_answer_sing_yellow);
            star3.setImageResource(R.drawable.icon_answer_sing_grey);
            star4.setImageResource(R.drawable.icon_answer_sing_white);
            star5.setImageResource(R.drawable.icon_answer_sing_white);
        } else if (questionIndex == 1) {
            star1.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2.setImageResource(R.drawable.icon_answer_sing_grey);
            star3.setImageResource(R.drawable.icon_answer_sing_white);
            star4.setImageResource(R.drawable.icon_answer_sing_white);
            star5.setImageResource(R.drawable.icon_answer_sing_white);
        }
    }

    //选项点击
    private class OptionClickListener implements View.OnClickListener {
        /**
         * Position of this listener's option in optionTextViews, fixed when it is attached in
         * initViews.
         */
        private int optionIndex = 0;

        public OptionClickListener(int optionIndex) {
            this.optionIndex = optionIndex;
        }

        @Override
        public void onClick(View view) {
            try {
                // acceptingInput is true during the countdown phase, so options only respond once
                // the answer phase is showing.
                if (acceptingInput) {
                    return; // 屏蔽输入
                }
                boolean isRight = false;
                // With an empty answer list a tap shows no dialog and does nothing.
                if (answerList != null && answerList.size() > 0) {
                    String option = optionTextViews.get(optionIndex).getText().toString();
                    // An option is correct if its displayed text equals any one of the answers, so
                    // a question can accept several answers.
                    for (String answer : answerList) {
                        if (answer.equals(option)) {
                            isRight = true;
                        }
                    }
                    if (isRight) {
                        showResultAndAdvance(1);//显示对答案
                    } else {
                        showResultAndAdvance(0);//显示错答案
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
