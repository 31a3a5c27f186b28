/*
 * Runs a timed picture quiz in which the checkpoint's first tips audio plays each time a question
 * appears, and the audio button replays it. onCreate reads the quiz data from the arguments,
 * initViews binds views and listeners, and onActivityCreated shows the first question and starts a
 * one-second timer on the shared handler. Tapping an option compares its string with the
 * question's first answer and shows a right or wrong dialog. advanceRunnable, scheduled 1.5
 * seconds later, closes the dialog and, only after a correct answer, moves on, updates the stars
 * and opens the result screen once every question is answered.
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
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.dialog.CommonDialogFragment;
import com.drabedex.module.common.utils.AudioPlayer;
import com.drabedex.module.common.utils.LogUtils;
import com.drabedex.module.common.utils.FeedbackSound;
import com.drabedex.module.common.utils.StringUtils;
import com.drabedex.module.common.glide.GlideImageLoader;
import com.drabedex.edu.module.main.navigation.LevelNavigator;

import java.util.ArrayList;
import java.util.List;

public class Game2Fragment extends BaseFragment {
    private ImageView contentImage, optionImage1, optionImage2, optionImage3, optionImage4, audioButton;

    private ImageView star1,star2,star3,star4,star5;
    private TextView timeText;
    private LeveAnswerData answerData;
    private List<QuestionLeveEntity> questions = new ArrayList<>();
    private CheckLeveEntity checkpoint = null;
    /**
     * elapsedSeconds starts at zero and counts timer ticks; questionCount is the size of the
     * loaded question list.
     */
    private int elapsedSeconds,questionCount = 0;
    /**
     * Advances only after a correct answer, so it doubles as the count of correct answers that
     * updateStars turns into stars.
     */
    private int questionIndex = 0;
    /**
     * showQuestion sets audioUrl from the checkpoint, so the audio button has something to play
     * once the first question is shown.
     */
    private String audioUrl = null,correctAnswer=null;
    private CommonDialogFragment dialog;
    /**
     * False from a tap until advanceRunnable runs, which blocks further answers while the feedback
     * dialog is up.
     */
    private boolean answerable = true;
    /**
     * Result of the latest accepted tap, 1 for correct and 0 for wrong, consumed by
     * advanceRunnable.
     */
    private int lastResult = 0;

    /**
     * Puts the quiz data under the "data" key that onCreate reads; creating the fragment another
     * way leaves no arguments to read.
     */
    public static Game2Fragment newInstance(LeveAnswerData answerData) {
        Game2Fragment f = new Game2Fragment();
        Bundle args = new Bundle();
        args.putSerializable("data",answerData);
        f.setArguments(args);
        return f;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_game2;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        answerData = (LeveAnswerData) getArguments().getSerializable("data");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending advance and the repeating timer so they do not run after the
        // fragment is gone.
        handler.removeCallbacks(advanceRunnable);
        handler.removeCallbacks(timerRunnable);
    }

    @Override
    protected void initViews(Bundle savedInstanceState){
        contentImage= (ImageView) rootView.findViewById(R.id.iv_content);
        optionImage1= (ImageView) rootView.findViewById(R.id.iv_option41);
        optionImage2= (ImageView) rootView.findViewById(R.id.iv_option42);
        optionImage3= (ImageView) rootView.findViewById(R.id.iv_option43);
        optionImage4= (ImageView) rootView.findViewById(R.id.iv_option44);
        audioButton= (ImageView) rootView.findViewById(R.id.iv_btn_audio);

        star1= (ImageView) rootView.findViewById(R.id.iv_star1);
        star2= (ImageView) rootView.findViewById(R.id.iv_star2);
        star3= (ImageView) rootView.findViewById(R.id.iv_star3);
        star4= (ImageView) rootView.findViewById(R.id.iv_star4);
        star5= (ImageView) rootView.findViewById(R.id.iv_star5);
        timeText = (TextView) rootView.findViewById(R.id.tv_time);

        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(audioUrl)) {
                    AudioPlayer.play(audioUrl);
                }
            }
        });
        // Positions 0 to 3 line up with the option images loaded from the same option list indexes
        // in showQuestion.
        optionImage1.setOnClickListener(new Game2AnswerListener(0));
        optionImage2.setOnClickListener(new Game2AnswerListener(1));
        optionImage3.setOnClickListener(new Game2AnswerListener(2));
        optionImage4.setOnClickListener(new Game2AnswerListener(3));

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<QuestionLeveEntity> question_list = answerData.getQuestion_list();
        CheckLeveEntity checkpoint = answerData.getCheckpoint();
        // The quiz starts only with a checkpoint and at least one question; otherwise the screen
        // stays empty and the clock stays at zero.
        if(checkpoint!=null&&question_list!=null&&question_list.size()>0) {
            this.checkpoint=checkpoint;
            questions.clear();
            questions.addAll(question_list);
            questionCount = question_list.size();
            questionIndex = 0;
            showQuestion(question_list.get(questionIndex));
            // Removing first ensures only one timer chain exists if this runs again.
            handler.removeCallbacks(timerRunnable);
            handler.post(timerRunnable);
        }
    }

    /**
     * Unlike a null-checked loader, this reads every list directly: the checkpoint needs at least
     * one tips audio entry, the question at least one content image and one answer, and the option
     * list four entries, or the call throws. The same tips audio is replayed on every question,
     * since it comes from the checkpoint rather than the question.
     */
    private void showQuestion(QuestionLeveEntity questionEntity){
        if (this.checkpoint!=null){
            audioUrl= this.checkpoint.getTips_audio().get(0).getAudio();
            AudioPlayer.play(audioUrl);
        }
        LogUtils.debug("====content=="+questionEntity.getContent().size());
        GlideImageLoader.loadImageWithPlaceholder(questionEntity.getContent().get(0),R.drawable.red_background2,contentImage);
        correctAnswer= questionEntity.getAnswer().get(0);
        LogUtils.debug("====option=="+questionEntity.getOption().size());
        GlideImageLoader.loadImageWithPlaceholder(questionEntity.getOption().get(0),R.drawable.red_background2,optionImage1);
        GlideImageLoader.loadImageWithPlaceholder(questionEntity.getOption().get(1),R.drawable.red_background2,optionImage2);
        GlideImageLoader.loadImageWithPlaceholder(questionEntity.getOption().get(2),R.drawable.red_background2,optionImage3);
        GlideImageLoader.loadImageWithPlaceholder(questionEntity.getOption().get(3),R.drawable.red_background2,optionImage4);
    }

    /**
     * One instance per option image; its fixed position selects which option string is compared
     * with correctAnswer.
     */
    private class Game2AnswerListener implements View.OnClickListener {

        private int optionIndex = 0;

        public Game2AnswerListener(int optionIndex) {
            this.optionIndex = optionIndex;
        }

        @Override
        public void onClick(View v) {
            try {
                if (questions == null || questions.size() <= 0) {
                    return;
                }
                if (correctAnswer == null) {
                    return;
                }

                // An exception such as a short option list is caught below and printed, leaving
                // the question unchanged.
                QuestionLeveEntity currentQuestion = questions.get(questionIndex);
                String selectedOption = currentQuestion.getOption().get(optionIndex);
                if (selectedOption.equals(correctAnswer)) {
                    showResultDialog(1);
                } else {
                    showResultDialog(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The answerable check lets only one tap per round through, so rapid double taps cannot queue
     * two advances. advanceRunnable is posted before the dialog is shown, and the dialog ignores
     * taps outside it.
     */
    private void showResultDialog(int result) {
        if (!answerable) {
            return;
        }
        lastResult = result;
        answerable = false;
        handler.postDelayed(advanceRunnable, 1500);
        dialog = CommonDialogFragment.newInstance();
        if (result == 1) {
            FeedbackSound.playRight();//播放正确音效
            dialog.setLayoutId(R.layout.dialog_leve_answer_right);
        } else {
            FeedbackSound.playWrong();//播放错误音效
            dialog.setLayoutId(R.layout.dialog_leve_answer_wrong);
        }
        dialog.setDimAmount(0.7F)
                .setOutCancel(false)
                .setAnimStyle(R.style.DialogAnimation)
                .show(this.getChildFragmentManager());
    }

    /**
     * On a wrong answer the dialog closes and the same question can be tried again. On a correct
     * answer the index rises; for 3 questions the third correct answer gives 3, equal to
     * questionCount, so goToResult runs, and updateStars then sees 3 and shows three yellow stars,
     * one grey and one white.
     */
    private Runnable advanceRunnable = new Runnable() {
        @Override
        public void run() {
            answerable = true;
            // Dismissal is skipped while the activity is finishing.
            if (!getActivity().isFinishing() && dialog != null) {
                dialog.dismiss();
            }
            if (lastResult == 1) {
                questionIndex += 1;
                if (questionIndex == questionCount) {
                    //跳转结算
                    goToResult();
                } else {
                    QuestionLeveEntity question = questions.get(questionIndex);
                    showQuestion(question);
                }
                updateStars();
            }
        }
    };

    /**
     * Message 100 refreshes the clock; elapsedSeconds is multiplied by 1000 because formatTime
     * receives milliseconds, so 90 ticks become 90000.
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
            // Rescheduling before counting keeps the one-second cycle alive; the text update is
            // sent as message 100 to the same handler.
            handler.postDelayed(timerRunnable, 1000);
            elapsedSeconds += 1;
            handler.sendEmptyMessage(100);
        }
    };

    /**
     * Maps the correct-answer count to five stars: earlier stars yellow, the star for the current
     * question grey, later ones white. With questionIndex 4, stars 1 to 4 are yellow and star 5
     * grey. Values 0 and above 5 leave the stars as they are.
     */
    private void updateStars(){
        if (questionIndex==5){
            star1.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2.setImageResource(R.drawable.icon_answer_sing_yellow);
            star3.setImageResource(R.drawable.icon_answer_sing_yellow);
            star4.setImageResource(R.drawable.icon_answer_sing_yellow);
            star5.setImageResource(R.drawable.icon_answer_sing_yellow);
        }else if (questionIndex==4){
            star1.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2.setImageResource(R.drawable.icon_answer_sing_yellow);
            star3.setImageResource(R.drawable.icon_answer_sing_yellow);
            star4.setImageResource(R.drawable.icon_answer_sing_yellow);
            star5.setImageResource(R.drawable.icon_answer_sing_grey);
        }else if (questionIndex==3){
            star1.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2.setImageResource(R.drawable.icon_answer_sing_yellow);
            star3.setImageResource(R.drawable.icon_answer_sing_yellow);
            star4.setImageResource(R.drawable.icon_answer_sing_grey);
            star5.setImageResource(R.drawable.icon_answer_sing_white);
        }else if (questionIndex==2){
            star1.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2.setImageResource(R.drawable.icon_answer_sing_yellow);
            star3.setImageResource(R.drawable.icon_answer_sing_grey);
            star4.setImageResource(R.drawable.icon_answer_sing_white);
            star5.setImageResource(R.drawable.icon_answer_sing_white);
        }else if (questionIndex==1){
            star1.setImageResource(R.drawable.icon_answer_sing_yellow);
            star2.setImageResource(R.drawable.icon_answer_sing_grey);
            star3.setImageResource(R.drawable.icon_answer_sing_white);
            star4.setImageResource(R.drawable.icon_answer_sing_white);
            star5.setImageResource(R.drawable.icon_answer_sing_white);
        }
    }

    /**
     * Passes the activity and this fragment to LevelNavigator to open the result screen.
     */
    private void goToResult() {
        LevelNavigator.openResult(this.getActivity(), this);
    }

}
