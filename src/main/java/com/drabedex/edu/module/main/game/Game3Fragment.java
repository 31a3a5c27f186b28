/*
 * Runs one quiz level of picture questions, each with a content image and six image options,
 * alongside a running elapsed-time display. onCreate reads a LeveAnswerData from the arguments,
 * initViews binds the views and click listeners, and onActivityCreated copies the question list,
 * shows the first question and starts a once-per-second timer. An option tap compares that
 * option's string with the stored answer and shows a right or wrong dialog. 1.5 seconds later
 * nextQuestionTask closes the dialog and, only after a right answer, advances to the next question
 * or opens the result page after the last one. All delayed work goes through the single handler
 * field, and onDestroy removes its pending tasks.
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

public class Game3Fragment extends BaseFragment {

    /**
     * Own copy of the level's questions, filled in onActivityCreated; it stays empty when the data
     * has no checkpoint or no questions, and option taps then do nothing.
     */
    private List<QuestionLeveEntity> questions = new ArrayList<>();
    private CheckLeveEntity checkpoint=null;
    /**
     * nextQuestionTask opens the result page when currentIndex reaches this count.
     */
    private int questionCount=0;
    /**
     * Position in questions of the question on screen; updateStars also uses it to decide how many
     * stars are lit.
     */
    private int currentIndex=0;
    /**
     * Tip audio URL that the audio button replays; it stays null until a question is shown, so the
     * button does nothing before that.
     */
    private String audioUrl =null;
    /**
     * Compared by string equality with the tapped option's string; while null, option taps are
     * ignored.
     */
    private String correctAnswer =null;
    /**
     * Cleared by the first answer and set again by nextQuestionTask, so further taps during the
     * 1.5 second feedback window are ignored.
     */
    private boolean canAnswer=true;
    /**
     * Result of the last answer, 1 for right and 0 for wrong; nextQuestionTask reads it to decide
     * whether to advance.
     */
    private int lastResult=0;
    private LeveAnswerData answerData;
    private ImageView contentImage;
    private ImageView optionImage1,optionImage2,optionImage3,optionImage4,optionImage5,optionImage6;
    private ImageView audioButton;
    private ImageView star1,star2,star3,star4,star5;
    private TextView timeText;
    private CommonDialogFragment dialog;

    /**
     * Counted in whole seconds, one per timerTask run.
     */
    private int elapsedSeconds;//统计时间

    @Override
    public int getLayoutId() {
        return R.layout.fragment_game3;
    }

    /**
     * Stores the level data under the "data" key, which onCreate reads back; fragment arguments
     * survive recreation of the fragment.
     */
    public static Game3Fragment newInstance(LeveAnswerData group) {
        Game3Fragment fragment = new Game3Fragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data",group);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the fragment to come from newInstance, because getArguments() must hold the
        // "data" entry.
        answerData =(LeveAnswerData) getArguments().getSerializable("data");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops both the pending question change and the timer chain once the fragment is
        // destroyed.
        handler.removeCallbacks(nextQuestionTask);
        handler.removeCallbacks(timerTask);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        contentImage =(ImageView) rootView.findViewById(R.id.iv_content);
        optionImage1=(ImageView) rootView.findViewById(R.id.iv_option61);
        optionImage2=(ImageView) rootView.findViewById(R.id.iv_option62);
        optionImage3=(ImageView) rootView.findViewById(R.id.iv_option63);
        optionImage4=(ImageView) rootView.findViewById(R.id.iv_option64);
        optionImage5=(ImageView) rootView.findViewById(R.id.iv_option65);
        optionImage6=(ImageView) rootView.findViewById(R.id.iv_option66);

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
                // An empty or null URL is skipped, so tapping before any question loads has no
                // effect.
                if(!StringUtils.isEmpty(audioUrl)){
                    AudioPlayer.play(audioUrl);
                }
            }
        });
        // Each listener keeps an option position from 0 to 5, matching the order in which
        // showQuestion loads the option images.
        optionImage1.setOnClickListener(new OptionClickListener(0));
        optionImage2.setOnClickListener(new OptionClickListener(1));
        optionImage3.setOnClickListener(new OptionClickListener(2));
        optionImage4.setOnClickListener(new OptionClickListener(3));
        optionImage5.setOnClickListener(new OptionClickListener(4));
        optionImage6.setOnClickListener(new OptionClickListener(5));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<QuestionLeveEntity> questionArry =answerData.getQuestion_list();
        CheckLeveEntity data =answerData.getCheckpoint();
        // The level starts only with a checkpoint and at least one question; otherwise nothing is
        // shown and the timer never starts.
        if(data!=null&&questionArry!=null&&questionArry.size()>0){
            checkpoint=data;
            questions.clear();
            questions.addAll(questionArry);
            questionCount=questionArry.size();
            currentIndex=0;
            showQuestion(questionArry.get(currentIndex));
            // Removing before posting keeps a single timer chain, so the clock still advances one
            // second per second if this runs again.
            handler.removeCallbacks(timerTask);
            handler.post(timerTask);
        }

    }

    //===============================显示题目=========================
    private void showQuestion(QuestionLeveEntity data){
        //播放音频提示
        if(checkpoint != null){
            // Plays the checkpoint's first tip audio for every question and keeps the URL so the
            // audio button can replay it.
            audioUrl = checkpoint.getTips_audio().get(0).getAudio();
            AudioPlayer.play(audioUrl);
        }

        LogUtils.debug( "====content=="+data.getContent().size());
        //加载题干
        String content = data.getContent().get(0);
        GlideImageLoader.loadImageWithPlaceholder(content,R.drawable.red_background2,contentImage);
        //记录正确答案
        correctAnswer = data.getAnswer().get(0);

        LogUtils.debug( "====option=="+data.getOption().size());
        //加载选项的内容
        String iconUrl1=data.getOption().get(0);
        // Each option string serves both as an image URL and as the value compared with the
        // answer; a question needs at least six options or get(5) throws.
        GlideImageLoader.loadImageWithPlaceholder(iconUrl1,R.drawable.red_background2,optionImage1);
        String iconUrl2=data.getOption().get(1);
        GlideImageLoader.loadImageWithPlaceholder(iconUrl2,R.drawable.red_background2,optionImage2);
        String iconUrl3=data.getOption().get(2);
        GlideImageLoader.loadImageWithPlaceholder(iconUrl3,R.drawable.red_background2,optionImage3);
        String iconUrl4=data.getOption().get(3);
        GlideImageLoader.loadImageWithPlaceholder(iconUrl4,R.drawable.red_background2,optionImage4);
        String iconUrl5=data.getOption().get(4);
        GlideImageLoader.loadImageWithPlaceholder(iconUrl5,R.drawable.red_background2,optionImage5);
        String iconUrl6=data.getOption().get(5);
        GlideImageLoader.loadImageWithPlaceholder(iconUrl6,R.drawable.red_background2,optionImage6);

    }
    //===============================刷新答题结果=========================

    /**
     * 刷新答题结果
     * @param result 1 - 正确 0 错误
     */
    private void showAnswerFeedback(int result) {
        // Only the first tap per feedback round counts. After a wrong answer the same question
        // stays on screen and can be tried again once nextQuestionTask re-enables answering.
        if(canAnswer) {
            lastResult=result;
            canAnswer=false;
            // The next step is scheduled before the dialog is built, so it fires 1.5 seconds later
            // and is what dismisses the dialog.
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
        // example, currentIndex 2 gives yellow, yellow, grey, white, white. Values outside 1 to 5
        // leave the stars as they are.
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

                   // Reads the tapped option from the current question rather than from the view,
                   // so the comparison uses exactly the string showQuestion loaded.
                   String answerContent = questions.get(currentIndex).getOption().get(optionIndex);
                   if (answerContent.equals(correctAnswer))
                       showAnswerFeedback(1);
                   else
                       showAnswerFeedback(0);
               }
            } catch (Exception e) {
                // A failed lookup, such as a position beyond the option list, is printed and the
                // tap is dropped.
                e.printStackTrace();
            }
        }
    }
    //==============================选项点击事件===end================================
    //==============================题目刷新异步任务=================================
    private Runnable nextQuestionTask = new Runnable() {
        @Override
        public void run() {
            // Answering is re-enabled in every case, which lets a wrong answer be retried on the
            // same question.
            canAnswer=true;
            //界面未结束时关闭对话框
            if(!getActivity().isFinishing())
            if(dialog!=null)
                dialog.dismiss();
            if(lastResult==1) { //回答正确显示下题
                // Example: with 5 questions, a right answer at index 4 makes currentIndex 5, which
                // equals questionCount, so the result page opens instead of a sixth question.
                currentIndex++;
                if(currentIndex ==questionCount) { //已经显示了最后一题, 打开结算界面
                    openResultPage();
                }else{
                    QuestionLeveEntity data = questions.get(currentIndex);
                    showQuestion(data);
                }
                // Runs in both branches; with five questions, the last right answer lights all
                // five stars as the result page opens.
                updateStars();
            }

        }
    };
    //==============================题目刷新异步任务===end================================

    //=============================游戏计时=====================================
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 100 is the only one handled. It redraws the elapsed time, converting seconds
            // to milliseconds for formatTime.
            switch (msg.what) {
                case 100:
                    timeText.setText(StringUtils.formatTime(elapsedSeconds*1000));
                    break;
            }
        }
    };
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before counting, so the chain keeps running once per second until
            // onDestroy removes it.
            handler.postDelayed(timerTask, 1000);
            // Example: after the third run elapsedSeconds is 3 and formatTime receives 3000.
            elapsedSeconds += 1;
            handler.sendEmptyMessage(100);
        }
    };
    //=============================游戏计时===end================================
}
