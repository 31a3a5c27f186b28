/*
 * Runs a timed quiz level in which each question shows up to six text content cells and six
 * tappable text options. The player must pick the option whose text equals the question's single
 * answer. onCreate reads the level data from the arguments. onActivityCreated copies the question
 * list, shows the first question and starts a one-second timer on the shared handler. A tap goes
 * through showResult, which locks answering, shows a right or wrong dialog and schedules
 * advanceRunnable 1.5 seconds later; only a correct answer then moves on, while a wrong one leaves
 * the same question up for another try.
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
import com.drabedex.module.common.dialog.CommonDialogFragment;
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.utils.AudioPlayer;
import com.drabedex.module.common.utils.FeedbackSound;
import com.drabedex.module.common.utils.LogUtils;
import com.drabedex.module.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Game21Fragment extends BaseFragment {
    /**
     * Level payload unpacked from the arguments in onCreate and dereferenced in onActivityCreated,
     * so the fragment has to be created through newInstance for those arguments to exist.
     */
    private LeveAnswerData answerData;

    private TextView contentText1;
    private TextView contentText2;
    private TextView contentText3;
    private TextView contentText4;
    private TextView contentText5;
    private TextView contentText6;
    /**
     * Content cells in screen order, filled in initViews; entry i of a question's content list is
     * written to element i of this list.
     */
    private List<TextView> contentViews = new ArrayList<>();

    private TextView optionText1;
    private TextView optionText2;
    private TextView optionText3;
    private TextView optionText4;
    private TextView optionText5;
    private TextView optionText6;
    /**
     * Option cells in screen order; the index given to each OptionClickListener is its position
     * both here and in the question's option list.
     */
    private List<TextView> optionViews = new ArrayList<>();

    private ImageView audioButton;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;

    private TextView timeText;

    private CommonDialogFragment dialog;

    /**
     * Copy of the level's questions, read by position through questionIndex in the click listener
     * and advanceRunnable.
     */
    private List<QuestionLeveEntity> questions = new ArrayList<>();
    /**
     * Stays null when the level data lacks a checkpoint or questions; in that case no question is
     * shown and the timer never starts.
     */
    private CheckLeveEntity checkpoint = null;
    private int questionCount = 0;//题目总数
    private int questionIndex = 0;//当前题目序号
    private String audioUrl = null;//音频地址
    private String correctAnswer = null;//正确答案：每道题目只有一个正确答案
    private boolean canAnswer = true;//是否可以作答：显示结果期间不许再答题
    private int answerResult = 0;//保存答题结果：0-错  1-对

    /**
     * Incremented once per timerRunnable tick and never reset, so it counts seconds since the
     * first question appeared, including time spent on result dialogs.
     */
    private int elapsedSeconds;//用时，单位：秒

    /**
     * Stores the level data under the "data" key that onCreate reads back.
     */
    public static Game21Fragment newInstance(LeveAnswerData data) {
        Game21Fragment fragment = new Game21Fragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_game21;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        answerData = (LeveAnswerData) getArguments().getSerializable("data");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing both callbacks stops a pending advance and the self-reposting timer, so neither
        // runs after the fragment is destroyed.
        handler.removeCallbacks(advanceRunnable);
        handler.removeCallbacks(timerRunnable);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        contentText1 = (TextView) rootView.findViewById(R.id.tv_content61);
        contentText2 = (TextView) rootView.findViewById(R.id.tv_content62);
        contentText3 = (TextView) rootView.findViewById(R.id.tv_content63);
        contentText4 = (TextView) rootView.findViewById(R.id.tv_content64);
        contentText5 = (TextView) rootView.findViewById(R.id.tv_content65);
        contentText6 = (TextView) rootView.findViewById(R.id.tv_content66);
        contentViews.add(contentText1);
        contentViews.add(contentText2);
        contentViews.add(contentText3);
        contentViews.add(contentText4);
        contentViews.add(contentText5);
        contentViews.add(contentText6);

        optionText1 = (TextView) rootView.findViewById(R.id.tv_option61);
        optionText2 = (TextView) rootView.findViewById(R.id.tv_option62);
        optionText3 = (TextView) rootView.findViewById(R.id.tv_option63);
        optionText4 = (TextView) rootView.findViewById(R.id.tv_option64);
        optionText5 = (TextView) rootView.findViewById(R.id.tv_option65);
        optionText6 = (TextView) rootView.findViewById(R.id.tv_option66);
        optionViews.add(optionText1);
        optionViews.add(optionText2);
        optionViews.add(optionText3);
        optionViews.add(optionText4);
        optionViews.add(optionText5);
        optionViews.add(optionText6);

        audioButton = (ImageView) rootView.findViewById(R.id.iv_btn_audio);
        star1 = (ImageView) rootView.findViewById(R.id.iv_star1);
        star2 = (ImageView) rootView.findViewById(R.id.iv_star2);
        star3 = (ImageView) rootView.findViewById(R.id.iv_star3);
        star4 = (ImageView) rootView.findViewById(R.id.iv_star4);
        star5 = (ImageView) rootView.findViewById(R.id.iv_star5);

        timeText = (TextView) rootView.findViewById(R.id.tv_time);

        // Replays the current prompt audio on demand; the URL is set each time showQuestion runs.
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(audioUrl)) {
                    AudioPlayer.play(audioUrl);
                }
            }
        });

        // Each listener keeps its cell's position, which selects the option text in the current
        // question when tapped.
        optionText1.setOnClickListener(new OptionClickListener(0));
        optionText2.setOnClickListener(new OptionClickListener(1));
        optionText3.setOnClickListener(new OptionClickListener(2));
        optionText4.setOnClickListener(new OptionClickListener(3));
        optionText5.setOnClickListener(new OptionClickListener(4));
        optionText6.setOnClickListener(new OptionClickListener(5));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<QuestionLeveEntity> questionList = answerData.getQuestion_list();
        CheckLeveEntity checkLeveEntity = answerData.getCheckpoint();

        // All three checks must pass; otherwise the screen stays unfilled and the timer is not
        // started.
        if (checkLeveEntity != null && questionList != null && questionList.size() > 0) {
            checkpoint = checkLeveEntity;
            questions.clear();
            questions.addAll(questionList);

            questionCount = questionList.size();
            questionIndex = 0;
            QuestionLeveEntity questionLeveEntity = questionList.get(questionIndex);
            showQuestion(questionLeveEntity);

            // Removing before posting leaves a single timer chain running even if this method runs
            // again on the same instance.
            handler.removeCallbacks(timerRunnable);
            handler.post(timerRunnable);
        }
    }
    //显示题目
    private void showQuestion(QuestionLeveEntity entity) {
        //音频地址
        if (checkpoint != null) {
            // Every question uses the checkpoint's first tips audio, so the prompt sound is the
            // same across the level, and it starts playing as soon as a question is shown.
            audioUrl = checkpoint.getTips_audio().get(0).getAudio();
            AudioPlayer.play(audioUrl);
        }
        //文字内容
        if (entity.getContent() != null) {
            LogUtils.debug("====option==" + entity.getContent().size());
            // The content list may hold at most six entries, one per view. Views past its size
            // are hidden.
            for (int i = 0; i < entity.getContent().size(); i++) {
                String opValue = entity.getContent().get(i);
                contentViews.get(i).setText(opValue);
            }
            showFirst(contentViews, entity.getContent().size());
        }
        //备选列表
        if (entity.getOption() != null) {
            LogUtils.debug("====option==" + entity.getOption().size());
            // The same rule applies to options: at most six entries, and unused views are
            // hidden.
            for (int i = 0; i < entity.getOption().size(); i++) {
                String opValue = entity.getOption().get(i);
                optionViews.get(i).setText(opValue);
            }
            showFirst(optionViews, entity.getOption().size());
        }
        //答案
        correctAnswer = entity.getAnswer().get(0);
    }


    /**
     * Compares the tapped option's text with correctAnswer by string equality. For example, with
     * options ["cat", "dog"] and answer "dog", position 1 reports a right answer and position 0 a
     * wrong one. A tap before any answer is loaded is ignored, and any exception thrown here, such
     * as from a position past the option list, is printed and swallowed.
     */
    private class OptionClickListener implements View.OnClickListener{
        private int index = 0;
        public OptionClickListener(int index) {
            this.index = index;
        }
        @Override
        public void onClick(View v) {
            try {
                if (questions != null && questions.size() > 0 && correctAnswer != null) {

                    QuestionLeveEntity questionLeveEntity = questions.get(questionIndex);
                    if (questionLeveEntity.getOption().get(index).equals(correctAnswer)) {//正确
                        showResult(1);
                    } else {//错误
                        showResult(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //显示正确或错误结果
    private void showResult(int result){
        // Taps that arrive while a result is showing are dropped, so one answer schedules exactly
        // one advance.
        if(!canAnswer)
            return;
        answerResult = result;
        canAnswer = false;
        // Scheduled before the dialog is built; after 1500 ms advanceRunnable closes this dialog
        // and unlocks answering.
        handler.postDelayed(advanceRunnable, 1500);

        dialog = CommonDialogFragment.newInstance();
        if(result==1){
            FeedbackSound.playRight();

            dialog.setLayoutId(R.layout.dialog_leve_answer_right);
        }else{
            FeedbackSound.playWrong();

            dialog.setLayoutId(R.layout.dialog_leve_answer_wrong);
        }
        // The dialog stays up until advanceRunnable dismisses it.
        dialog.setDimAmount(0.7f)
                .setOutCancel(false)
                .setAnimStyle(R.style.DialogAnimation)
                .show(getChildFragmentManager());

    }

    //解除答题限制，跳转下一题
    private Runnable advanceRunnable = new Runnable() {
        // Runs once per answer. With three questions, the third correct answer makes questionIndex
        // 3, equal to questionCount, so the result page opens instead of another question loading.
        @Override
        public void run() {
            canAnswer = true;

            // The dialog is dismissed only while the host activity is not finishing.
            if(!getActivity().isFinishing() && dialog!=null){
                dialog.dismiss();
            }

            if(answerResult==1){
                questionIndex++;
                if (questionIndex == questionCount) {//所有题目作答完成后跳到结果页面
                    openResult();
                } else {//加载下一道题目
                    QuestionLeveEntity questionLeveEntity = questions.get(questionIndex);
                    showQuestion(questionLeveEntity);
                }

                // Called after the index moves, so it sees the count of correctly answered
                // questions, including after the final one.
                updateStars();
            }
        }
    };

    //显示正确答案数量，每道题目之后更新
    private void updateStars(){
        // questionIndex equals the number of correct answers, since it only advances on a right
        // answer. Each value from 1 to 5 sets all five stars, and any other value, such as 6,
        // leaves them unchanged.
        if(questionIndex==5){//5道题目都回答正确：5颗黄星
            star1.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2.setImageResource(R.drawable.icon_answer_sing_yellow);
            star3.setImageResource(R.drawable.icon_answer_sing_yellow);
            star4.setImageResource(R.drawable.icon_answer_sing_yellow);
            star5.setImageResource(R.drawable.icon_answer_sing_yellow);
        }else if(questionIndex==4){//4道题目都回答正确：4颗黄星，1颗灰星
            star1.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2.setImageResource(R.drawable.icon_answer_sing_yellow);
            star3.setImageResource(R.drawable.icon_answer_sing_yellow);
            star4.setImageResource(R.drawable.icon_answer_sing_yellow);
            star5.setImageResource(R.drawable.icon_answer_sing_grey);
        }else if(questionIndex==3){//3道题目都回答正确：3颗黄星，1颗灰星
            star1.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2.setImageResource(R.drawable.icon_answer_sing_yellow);
            star3.setImageResource(R.drawable.icon_answer_sing_yellow);
            star4.setImageResource(R.drawable.icon_answer_sing_grey);
            star5.setImageResource(R.drawable.icon_answer_sing_white);
        }else if(questionIndex==2){//2道题目都回答正确：2颗黄星，1颗灰星
            star1.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2.setImageResource(R.drawable.icon_answer_sing_yellow);
            star3.setImageResource(R.drawable.icon_answer_sing_grey);
            star4.setImageResource(R.drawable.icon_answer_sing_white);
            star5.setImageResource(R.drawable.icon_answer_sing_white);
        }else if(questionIndex==1){//1道题目都回答正确：1颗黄星，1颗灰星
            star1.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2.setImageResource(R.drawable.icon_answer_sing_grey);
            star3.setImageResource(R.drawable.icon_answer_sing_white);
            star4.setImageResource(R.drawable.icon_answer_sing_white);
            star5.setImageResource(R.drawable.icon_answer_sing_white);
        }
    }

    /**
     * Passes the host activity and this fragment to LevelNavigator to show the result page.
     */
    private void openResult() {
        //跳转到结果页面
        LevelNavigator.openResult(getActivity(), this);
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. It carries the timer ticks, the delayed advance and message 100, which redraws
     * the elapsed time.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==100){
                // formatTime takes milliseconds, hence the factor of 1000; 65 elapsed seconds are
                // passed as 65000.
                timeText.setText(StringUtils.formatTime(elapsedSeconds*1000));
            }
        }
    };

    //每秒累加用时并刷新显示
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposting first keeps the one-second cadence, and the chain ends only when onDestroy
            // removes the callback.
            handler.postDelayed(timerRunnable, 1000);
            elapsedSeconds++;

            // The time text is refreshed through message 100 on the same handler rather than set
            // directly here.
            handler.sendEmptyMessage(100);
        }
    };

}
