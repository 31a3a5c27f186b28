/*
 * Runs one quiz level where each question has two phases: first a content image with a hint text
 * and tip audio, then a second content image with three image options. showQuestion builds the
 * phase chosen by the optionsShown flag. Tapping the content or the hint, or 20 seconds of
 * idleCheckTask runs, sets the flag and calls showQuestion again to reveal the options. An option
 * tap compares the option string with the stored answer and shows a right or wrong dialog. 1.5
 * seconds later nextQuestionTask advances after a right answer, returning to the first phase, or
 * opens the result page after the last question. A once-per-second timer shows elapsed time, and
 * onDestroy clears all tasks on the single handler.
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
import com.drabedex.module.common.dialog.CommonDialogFragment;
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.utils.AudioPlayer;
import com.drabedex.module.common.utils.FeedbackSound;
import com.drabedex.module.common.utils.LogUtils;
import com.drabedex.module.common.utils.StringUtils;
import com.drabedex.module.common.glide.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 先显示题干, 点击题干或闲置20秒后显示选项
 */
public class Game4Fragment extends BaseFragment {

    /**
     * Own copy of the level's questions, filled in onActivityCreated; while it is empty, option
     * taps do nothing.
     */
    private List<QuestionLeveEntity> questions = new ArrayList<>();
    private CheckLeveEntity checkpoint=null;
    /**
     * nextQuestionTask opens the result page when currentIndex reaches this count.
     */
    private int questionCount=0;
    /**
     * Position of the question on screen; the tap handlers, idleCheckTask and updateStars all read
     * it.
     */
    private int currentIndex=0;
    /**
     * Audio the button replays: the first tip in the first phase and the second tip once the
     * options are shown.
     */
    private String audioUrl =null;
    /**
     * Set only when the options are shown, from the first answer entry of that question.
     */
    private String correctAnswer =null;
    /**
     * Cleared by the first answer and set again by nextQuestionTask, so taps during the 1.5 second
     * feedback window are ignored.
     */
    private boolean canAnswer=true;
    /**
     * 1 for right and 0 for wrong; nextQuestionTask advances only on 1.
     */
    private int lastResult=0;
    /**
     * Phase flag read by showQuestion: false shows the content and hint, true shows the options.
     * nextQuestionTask sets it back to false for each new question.
     */
    private boolean optionsShown=false;
    /**
     * True only during the first phase, so the content and hint taps reveal the options at most
     * once per question.
     */
    private boolean canTapContent=true;
    private LeveAnswerData answerData;
    private ImageView contentImage;
    private ImageView optionImage1,optionImage2,optionImage3;
    private ImageView audioButton;
    private TextView audioText;
    private LinearLayout optionTextContainer;
    private View optionContainer;
    private ImageView star1,star2,star3,star4,star5;
    private TextView timeText;
    private CommonDialogFragment dialog;

    private int elapsedSeconds;//统计时间

    @Override
    public int getLayoutId() {
        return R.layout.fragment_game4;
    }

    /**
     * Stores the level data under the "data" key, which onCreate reads back from the arguments.
     */
    public static Game4Fragment newInstance(LeveAnswerData group) {
        Game4Fragment fragment = new Game4Fragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data",group);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the fragment to come from newInstance, so that the arguments hold the "data"
        // entry.
        answerData =(LeveAnswerData) getArguments().getSerializable("data");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(nextQuestionTask);
        handler.removeCallbacks(timerTask);
        // Removing idleCheckTask as well keeps a pending reveal from calling showQuestion after
        // the fragment is destroyed.
        handler.removeCallbacks(idleCheckTask);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        contentImage =(ImageView) rootView.findViewById(R.id.iv_content);
        optionContainer=rootView.findViewById(R.id.layout_option3);
        optionTextContainer=(LinearLayout) rootView.findViewById(R.id.layout_option3_txt);
        audioText=(TextView) rootView.findViewById(R.id.tv_audio_txt);
        optionImage1=(ImageView) rootView.findViewById(R.id.iv_option31);
        optionImage2=(ImageView) rootView.findViewById(R.id.iv_option32);
        optionImage3=(ImageView) rootView.findViewById(R.id.iv_option33);

        audioButton =(ImageView) rootView.findViewById(R.id.iv_btn_audio);
        star1=(ImageView) rootView.findViewById(R.id.iv_star1);
        star2=(ImageView) rootView.findViewById(R.id.iv_star2);
        star3=(ImageView) rootView.findViewById(R.id.iv_star3);
        star4=(ImageView) rootView.findViewById(R.id.iv_star4);
        star5=(ImageView) rootView.findViewById(R.id.iv_star5);
        timeText=(TextView) rootView.findViewById(R.id.tv_time);

        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!StringUtils.isEmpty(audioUrl)){
                    AudioPlayer.play(audioUrl);
                }
            }
        });
        // Positions 0 to 2 match the order in which showQuestion loads the three option images.
        optionImage1.setOnClickListener(new OptionClickListener(0));
        optionImage2.setOnClickListener(new OptionClickListener(1));
        optionImage3.setOnClickListener(new OptionClickListener(2));

        contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Revealing the options by tap stops the idle check first, so it cannot call
                // showQuestion a second time for the same question.
                if(canTapContent){
                    canTapContent=false;
                    idleSeconds=0;
                    handler.removeCallbacks(idleCheckTask);
                    optionsShown=true;
                    QuestionLeveEntity data = questions.get(currentIndex);
                    showQuestion(data);

                }
            }
        });
        // The hint text area reveals the options exactly as the content image does.
        optionTextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(canTapContent){
                    canTapContent=false;
                    idleSeconds=0;
                    handler.removeCallbacks(idleCheckTask);
                    optionsShown=true;
                    QuestionLeveEntity data = questions.get(currentIndex);
                    showQuestion(data);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<QuestionLeveEntity> questionArry =answerData.getQuestion_list();
        CheckLeveEntity data =answerData.getCheckpoint();
        // The level starts only with a checkpoint and at least one question; otherwise nothing is
        // shown and neither the timer nor the idle check starts.
        if(data!=null&&questionArry!=null&&questionArry.size()>0){
            checkpoint=data;
            questions.clear();
            questions.addAll(questionArry);
            questionCount=questionArry.size();
            currentIndex=0;
            showQuestion(questionArry.get(currentIndex));
            // Removing before posting keeps a single timer chain, even if this runs again.
            handler.removeCallbacks(timerTask);
            handler.post(timerTask);
        }
    }


    /**
     * Seconds counted by idleCheckTask during the first phase; reset to 0 whenever a first phase
     * starts or a tap reveals the options.
     */
    private int idleSeconds;//统计闲置时间
    //=============================游戏计时=====================================
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // Message 100 redraws the elapsed time, converting seconds to milliseconds for
                    // formatTime.
                    timeText.setText(StringUtils.formatTime(elapsedSeconds*1000));
                    break;
            }
        }
    };

    /**
     * Counts idle seconds by reposting itself once per second. Trace: it is posted at once with
     * the count at 0, and each run below 20 reposts and adds one. The run 20 seconds later
     * therefore sees 20, resets the count and shows the options.
     */
    private Runnable idleCheckTask = new Runnable() {

        @Override
        public void run() {
            LogUtils.debug("====count_click=="+idleSeconds);
             if(idleSeconds==20){
                 idleSeconds = 0;//清空闲置时间记录
                 optionsShown=true;
                 handler.removeCallbacks(idleCheckTask);
                 QuestionLeveEntity data = questions.get(currentIndex);
                 showQuestion(data);
            }else{
                 handler.postDelayed(idleCheckTask,1000);
                 idleSeconds++;
            }
        }
    };

    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before counting, so elapsedSeconds grows by one per second until
            // onDestroy removes the chain.
            handler.postDelayed(timerTask, 1000);
            elapsedSeconds += 1;
            handler.sendEmptyMessage(100);
        }
    };
    //=============================游戏计时===end================================
    //===============================显示题目=========================
    private void showQuestion(QuestionLeveEntity data){
        //播放音频提示
        if(checkpoint != null){
            // Both phases show the first tip's text. The first tip's audio is replaced by the
            // second tip's audio once the options are shown, so tips_audio needs two entries by
            // then.
            audioUrl = checkpoint.getTips_audio().get(0).getAudio();
            audioText.setText(checkpoint.getTips_audio().get(0).getText());
            if(optionsShown)
                audioUrl = checkpoint.getTips_audio().get(1).getAudio();
            AudioPlayer.play(audioUrl);
        }

        //隐藏选项
        if(!optionsShown) {
            LogUtils.debug("====0000==");
            // Opens the content to taps and hides the option images, so no option can be picked
            // before the options phase.
            canTapContent=true;
            optionContainer.setVisibility(View.GONE);
            optionTextContainer.setVisibility(View.VISIBLE);
            //加载题干
            String content = data.getContent().get(0);
            GlideImageLoader.loadImageWithPlaceholder(content, R.drawable.red_background2, contentImage);
            // Restarts idle counting from zero for this question; removing before posting keeps a
            // single idle chain.
            idleSeconds= 0;//清空记录的闲置时间
            handler.removeCallbacks(idleCheckTask);
            handler.post(idleCheckTask);//启动闲置检测

        }else{
            LogUtils.debug("====1111==");
            // The options phase closes content taps and stops idle counting, since the options are
            // already on screen.
            canTapContent=false;
            handler.removeCallbacks(idleCheckTask);//移除检测
            //加载题干
            String content = data.getContent().get(1);
            // The options phase uses the second content entry, so each question needs at least two
            // content entries.
            GlideImageLoader.loadImageWithPlaceholder(content, R.drawable.red_background2, contentImage);
            //显示选项
            optionContainer.setVisibility(View.VISIBLE);
            optionTextContainer.setVisibility(View.GONE);
        }
        // The answer and the option images load only in the options phase.
        if(optionsShown) {
            LogUtils.debug("====content==" + data.getContent().size());

            //记录正确答案
            correctAnswer = data.getAnswer().get(0);

            LogUtils.debug("====option==" + data.getOption().size());
            //加载选项的内容
            String iconUrl1 = data.getOption().get(0);
            // Options load by position 0 to 2; a question with fewer than three options makes get
            // throw here.
            GlideImageLoader.loadImageWithPlaceholder(iconUrl1, R.drawable.red_background2, optionImage1);
            String iconUrl2 = data.getOption().get(1);
            GlideImageLoader.loadImageWithPlaceholder(iconUrl2, R.drawable.red_background2, optionImage2);
            String iconUrl3 = data.getOption().get(2);
            GlideImageLoader.loadImageWithPlaceholder(iconUrl3, R.drawable.red_background2, optionImage3);
        }

    }
    //===============================刷新答题结果=========================

    /**
     * 刷新答题结果
     * @param result 1 - 正确 0 错误
     */
    private void showAnswerFeedback(int result) {
        // Only the first tap per feedback round counts. After a wrong answer the options stay
        // visible and the same question can be retried once nextQuestionTask re-enables answering.
        if(canAnswer) {
            lastResult=result;
            canAnswer=false;
            // Scheduled before the dialog is built; nextQuestionTask fires 1.5 seconds later and
            // dismisses the dialog.
            handler.postDelayed(nextQuestionTask,1500L);
            dialog= CommonDialogFragment.newInstance();
            if(result == 1){
                FeedbackSound.playRight();
                dialog.setLayoutId(R.layout.dialog_leve_answer_right);
            }else {
                FeedbackSound.playWrong();
                dialog.setLayoutId(R.layout.dialog_leve_answer_wrong);
            }
            dialog.setDimAmount(0.7f)
                    .setOutCancel(false)
                    .setAnimStyle(R.style.DialogAnimation)
                    .show(getChildFragmentManager());
        }
    }
    //===============================刷新答题结果===end===========================
    // ===============================更新星星状态=================================
    private void updateStars() {
        // Lights the first currentIndex stars yellow, the next one grey and the rest white. For
        // example, currentIndex 3 gives yellow, yellow, yellow, grey, white. Other values leave
        // the stars unchanged.
        if(currentIndex ==5){
            star1.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2.setImageResource(R.drawable.icon_answer_sing_yellow);
            star3.setImageResource(R.drawable.icon_answer_sing_yellow);
            star4.setImageResource(R.drawable.icon_answer_sing_yellow);
            star5.setImageResource(R.drawable.icon_answer_sing_yellow);
        }else if(currentIndex ==4){
            star1.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2.setImageResource(R.drawable.icon_answer_sing_yellow);
            star3.setImageResource(R.drawable.icon_answer_sing_yellow);
            star4.setImageResource(R.drawable.icon_answer_sing_yellow);
            star5.setImageResource(R.drawable.icon_answer_sing_grey);
        }else if(currentIndex ==3){
            star1.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2.setImageResource(R.drawable.icon_answer_sing_yellow);
            star3.setImageResource(R.drawable.icon_answer_sing_yellow);
            star4.setImageResource(R.drawable.icon_answer_sing_grey);
            star5.setImageResource(R.drawable.icon_answer_sing_white);
        }else if(currentIndex ==2){
            star1.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2.setImageResource(R.drawable.icon_answer_sing_yellow);
            star3.setImageResource(R.drawable.icon_answer_sing_grey);
            star4.setImageResource(R.drawable.icon_answer_sing_white);
            star5.setImageResource(R.drawable.icon_answer_sing_white);
        }else if(currentIndex ==1){
            star1.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2.setImageResource(R.drawable.icon_answer_sing_grey);
            star3.setImageResource(R.drawable.icon_answer_sing_white);
            star4.setImageResource(R.drawable.icon_answer_sing_white);
            star5.setImageResource(R.drawable.icon_answer_sing_white);
        }
    }
    // ===============================更新星星状态===end===========================

    private void openResultPage() {
        // Passes the activity and this fragment to LevelNavigator to show the level result.
        LevelNavigator.openResult(getActivity(), this);
    }
    //==============================选项点击事件=================================
    private class OptionClickListener implements View.OnClickListener {

        private int optionIndex = 0;

        public  OptionClickListener(int index){
            optionIndex = index;
        }

        @Override
        public void onClick(View view) {
            try {
                if(questions != null && questions.size() > 0 && correctAnswer != null) {

                    // Reads the tapped option from the current question, so the comparison uses
                    // the same string showQuestion loaded into that image.
                    String answerContent = questions.get(currentIndex).getOption().get(optionIndex);
                    if (answerContent.equals(correctAnswer))
                        showAnswerFeedback(1);
                    else
                        showAnswerFeedback(0);
                }
            } catch (Exception e) {
                // A failed lookup is printed and the tap is dropped.
                e.printStackTrace();
            }
        }
    }
    //==============================选项点击事件===end================================
    //==============================题目刷新异步任务=================================
    private Runnable nextQuestionTask = new Runnable() {
        @Override
        public void run() {
            // Answering is re-enabled in every case, which makes retrying after a wrong answer
            // possible.
            canAnswer=true;
            //界面未结束时关闭对话框
            if(!getActivity().isFinishing())
                if(dialog!=null)
                    dialog.dismiss();
            if(lastResult==1) { //回答正确显示下题
                currentIndex++;
                // Example: with 3 questions, a right answer at index 2 makes currentIndex 3, equal
                // to questionCount, so the result page opens.
                if(currentIndex ==questionCount) { //已经显示了最后一题, 打开结算界面
                    openResultPage();
                }else{
                   // Resets idle state and returns to the first phase before showing the next
                   // question, so it opens with the content and hint again.
                   idleSeconds=0;
                    handler.removeCallbacks(idleCheckTask);
                    optionsShown=false;
                    QuestionLeveEntity data = questions.get(currentIndex);
                    showQuestion(data);
                }
                // Runs in both branches, so the stars reflect the new index even when the result
                // page opens.
                updateStars();
            }

        }
    };
    //==============================题目刷新异步任务===end================================
}
