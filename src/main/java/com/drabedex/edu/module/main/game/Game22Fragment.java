/*
 * Runs a timed quiz level in which each question shows a text prompt and four image options. The
 * player taps the image whose option string equals the question's single answer. The arguments
 * carry the level data, and onActivityCreated shows the first question and starts a one-second
 * timer. A tap goes through showResult, which locks answering and shows a dialog, and
 * advanceRunnable runs 1.5 seconds later to unlock it. Only a correct answer advances the index,
 * loading the next question or the result page and redrawing the stars.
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
import com.drabedex.module.common.glide.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Game22Fragment extends BaseFragment {
    /**
     * Read from the arguments in onCreate and dereferenced in onActivityCreated, so the fragment
     * has to be built through newInstance.
     */
    private LeveAnswerData answerData;

    /**
     * Shows the question's first content entry as the prompt text.
     */
    private TextView audioText;

    private ImageView audioButton;

    private ImageView optionImage1;
    private ImageView optionImage2;
    private ImageView optionImage3;
    private ImageView optionImage4;

    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;

    private TextView timeText;

    private CommonDialogFragment dialog;

    /**
     * Copy of the level's questions, read by position through questionIndex.
     */
    private List<QuestionLeveEntity> questions = new ArrayList<>();
    private CheckLeveEntity checkpoint = null;
    private int questionCount = 0;//题目总数
    private int questionIndex = 0;//当前题目序号
    private String audioUrl = null;//音频地址
    private String correctAnswer = null;//正确答案：每道题目只有一个正确答案
    private boolean canAnswer = true;//是否可以作答：显示结果期间不许再答题
    private int answerResult = 0;//保存答题结果：0-错  1-对

    /**
     * Incremented once per timer tick and never reset, so it also counts time spent while result
     * dialogs are shown.
     */
    private int elapsedSeconds;//用时，单位：秒

    /**
     * Stores the level data under the "data" key that onCreate reads back.
     */
    public static Game22Fragment newInstance(LeveAnswerData data) {
        Game22Fragment fragment = new Game22Fragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_game22;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        answerData = (LeveAnswerData) getArguments().getSerializable("data");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending advance and the self-reposting timer so neither runs after
        // destruction.
        handler.removeCallbacks(advanceRunnable);
        handler.removeCallbacks(timerRunnable);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        audioText = (TextView) rootView.findViewById(R.id.tv_audio_txt);

        optionImage1 = (ImageView) rootView.findViewById(R.id.iv_option41);
        optionImage2 = (ImageView) rootView.findViewById(R.id.iv_option42);
        optionImage3 = (ImageView) rootView.findViewById(R.id.iv_option43);
        optionImage4 = (ImageView) rootView.findViewById(R.id.iv_option44);

        audioButton = (ImageView) rootView.findViewById(R.id.iv_btn_audio);
        star1 = (ImageView) rootView.findViewById(R.id.iv_star1);
        star2 = (ImageView) rootView.findViewById(R.id.iv_star2);
        star3 = (ImageView) rootView.findViewById(R.id.iv_star3);
        star4 = (ImageView) rootView.findViewById(R.id.iv_star4);
        star5 = (ImageView) rootView.findViewById(R.id.iv_star5);

        timeText = (TextView) rootView.findViewById(R.id.tv_time);

        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(audioUrl)) {
                    AudioPlayer.play(audioUrl);
                }
            }
        });

        // Positions 0 to 3 index the question's option list, whose entries serve both as image
        // sources and as the strings compared with the answer.
        optionImage1.setOnClickListener(new OptionClickListener(0));
        optionImage2.setOnClickListener(new OptionClickListener(1));
        optionImage3.setOnClickListener(new OptionClickListener(2));
        optionImage4.setOnClickListener(new OptionClickListener(3));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<QuestionLeveEntity> questionList = answerData.getQuestion_list();
        CheckLeveEntity checkLeveEntity = answerData.getCheckpoint();

        // If any check fails, no question is shown and the timer never starts.
        if (checkLeveEntity != null && questionList != null && questionList.size() > 0) {
            checkpoint = checkLeveEntity;
            questions.clear();
            questions.addAll(questionList);

            questionCount = questionList.size();
            questionIndex = 0;
            QuestionLeveEntity questionLeveEntity = questionList.get(questionIndex);
            showQuestion(questionLeveEntity);

            // Removing before posting keeps only one timer chain alive.
            handler.removeCallbacks(timerRunnable);
            handler.post(timerRunnable);
        }
    }
    //显示题目
    private void showQuestion(QuestionLeveEntity entity) {
        //文字内容（直接显示文字）：content参数含有文字
        if (entity.getContent() != null) {
            // Only the first content entry is used; any further entries are not displayed.
            audioText.setText(entity.getContent().get(0));
        }
        //备选图片：假设备选答案图一定有4个
        if (entity.getOption() != null) {
            LogUtils.debug("====option==" + entity.getOption().size());
            // Each option entry is passed to the image loader with the same drawable and its own
            // target view; the entry string, not the picture, is what a tap compares with the
            // answer.
            GlideImageLoader.loadImageWithPlaceholder(entity.getOption().get(0), R.drawable.red_background2, optionImage1);
            GlideImageLoader.loadImageWithPlaceholder(entity.getOption().get(1), R.drawable.red_background2, optionImage2);
            GlideImageLoader.loadImageWithPlaceholder(entity.getOption().get(2), R.drawable.red_background2, optionImage3);
            GlideImageLoader.loadImageWithPlaceholder(entity.getOption().get(3), R.drawable.red_background2, optionImage4);
        }
        // Without an answer list, correctAnswer keeps its previous value; on the first question
        // that value is null, so taps are ignored.
        if(entity.getAnswer()!=null){
            correctAnswer = entity.getAnswer().get(0);
        }
    }

    /**
     * Compares the option string at this position with correctAnswer. With options ["a.png",
     * "b.png", "c.png", "d.png"] and answer "c.png", only the third image reports right.
     * Exceptions, such as from an option list shorter than four, are printed and swallowed.
     */
    private class OptionClickListener implements View.OnClickListener {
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
        // Ignores taps while a result is pending, so each answer schedules one advance.
        if(!canAnswer)
            return;
        answerResult = result;
        canAnswer = false;
        // Posted before the dialog is shown; after 1500 ms the advance closes it and re-enables
        // answering.
        handler.postDelayed(advanceRunnable, 1500);

        dialog = CommonDialogFragment.newInstance();
        if(result==1){
            FeedbackSound.playRight();

            dialog.setLayoutId(R.layout.dialog_leve_answer_right);
        }else{
            FeedbackSound.playWrong();

            dialog.setLayoutId(R.layout.dialog_leve_answer_wrong);
        }
        dialog.setDimAmount(0.7f)
                .setOutCancel(false)
                .setAnimStyle(R.style.DialogAnimation)
                .show(getChildFragmentManager());
    }

    //解除答题限制，跳转下一题
    private Runnable advanceRunnable = new Runnable() {
        // A wrong answer only unlocks answering and leaves the question in place. A right one
        // increments questionIndex, and when it reaches questionCount, for example 4 of 4, the
        // result page opens instead.
        @Override
        public void run() {
            canAnswer = true;

            // Dismisses only while the host activity is not finishing.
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

                // Runs after the increment, so the stars reflect correct answers so far, including
                // the last.
                updateStars();
            }
        }
    };

    //显示正确答案数量，每道题目之后更新
    private void updateStars(){
        // Maps correct-answer counts 1 to 5 onto all five stars; any other count leaves the stars
        // as they were.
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
     * Hands the host activity and this fragment to LevelNavigator to show the result page.
     */
    private void openResult() {
        //跳转到结果页面
        LevelNavigator.openResult(getActivity(), this);
    }

    /**
     * Bound to the creating thread's looper; it handles timer ticks, the delayed advance and
     * message 100, which redraws the time.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==100){
                // Converts seconds to the milliseconds formatTime expects; 90 seconds are passed
                // as 90000.
                timeText.setText(StringUtils.formatTime(elapsedSeconds*1000));
            }
        }
    };

    //每秒累加用时并刷新显示
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts before counting so ticks continue every second until onDestroy removes this
            // callback.
            handler.postDelayed(timerRunnable, 1000);
            elapsedSeconds++;

            // Updates timeText through message 100 rather than directly.
            handler.sendEmptyMessage(100);
        }
    };

}
