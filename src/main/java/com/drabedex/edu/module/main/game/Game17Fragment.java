/*
 * Runs a text multiple-choice level. The question list and checkpoint arrive serialized in the
 * fragment arguments, and onActivityCreated shows the first question and starts a one-second
 * timer. Each option tap is checked against the question's first answer string. A result dialog
 * and sound follow each tap, and advanceTask, posted 1.5 s later on the timer's handler, closes
 * the dialog. Only after a correct answer does it move to the next question and light the stars.
 * canAnswer blocks taps until that advance, and the result page opens once the index reaches the
 * question count.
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
import com.drabedex.edu.module.main.model.TipsAudioEntity;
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
 * 文本 文本选择器
 */
public class Game17Fragment extends BaseFragment {
    /**
     * Read back in onCreate from the "data" argument; supplies both the question list and the
     * checkpoint used in onActivityCreated.
     */
    private LeveAnswerData answerData;
    /**
     * Copy of the question list that questionIndex walks; OptionClickListener reads the current
     * question's options from here, not from the views.
     */
    private List<QuestionLeveEntity> questions = new ArrayList<>();
    private CheckLeveEntity checkpoint = null;                      //关卡内容
    private int questionCount = 0;                                 //问题总数
    private int questionIndex = 0;                                  //当前问题索引
    private String audioUrl = null;                                 //问题语音地址
    private TextView contentText1, contentText2, contentText3, contentText4, contentText5, contentText6, contentText7;
    /**
     * Position i shows content entry i, so a question can show at most seven content strings.
     */
    private List<TextView> contentViews = new ArrayList<>();
    private TextView optionText1, optionText2, optionText3, optionText4, optionText5;
    /**
     * Slot order matches the indexes given to OptionClickListener, so slot i compares option entry
     * i.
     */
    private List<TextView> optionViews = new ArrayList<>();
    private ImageView audioButton;
    private String correctAnswer = null;                            //正确答案
    private ImageView starImage1, starImage2, starImage3, starImage4, starImage5;
    private TextView timeText; //计时文本
    private CommonDialogFragment dialog;
    private boolean canAnswer = true;                               //是否能回答，刚做完回答，进入下一题时为false
    private int lastResult = 0;                                     //上次回答结果，1为正确

    /**
     * The only path that fills the arguments, which onCreate reads without a null check, so the
     * fragment must be built here rather than through the constructor.
     */
    public static Game17Fragment newInstance(LeveAnswerData leveanswerData) {
        Game17Fragment fragment = new Game17Fragment();
        Bundle args = new Bundle();
        args.putSerializable("data", leveanswerData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_game17;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        answerData = (LeveAnswerData) getArguments().getSerializable("data");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // advanceTask and timerTask are both posted on timerHandler, so removing them here stops
        // the tick and any pending advance once the fragment is gone.
        timerHandler.removeCallbacks(advanceTask);
        timerHandler.removeCallbacks(timerTask);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        contentText1 = rootView.findViewById(R.id.tv_content71);
        contentText2 = rootView.findViewById(R.id.tv_content72);
        contentText3 = rootView.findViewById(R.id.tv_content73);
        contentText4 = rootView.findViewById(R.id.tv_content74);
        contentText5 = rootView.findViewById(R.id.tv_content75);
        contentText6 = rootView.findViewById(R.id.tv_content76);
        contentText7 = rootView.findViewById(R.id.tv_content77);

        contentViews.clear();
        contentViews.add(contentText1);
        contentViews.add(contentText2);
        contentViews.add(contentText3);
        contentViews.add(contentText4);
        contentViews.add(contentText5);
        contentViews.add(contentText6);
        contentViews.add(contentText7);


        optionText1 = rootView.findViewById(R.id.tv_option51);
        optionText2 = rootView.findViewById(R.id.tv_option52);
        optionText3 = rootView.findViewById(R.id.tv_option53);
        optionText4 = rootView.findViewById(R.id.tv_option54);
        optionText5 = rootView.findViewById(R.id.tv_option55);

        optionViews.clear();
        optionViews.add(optionText1);
        optionViews.add(optionText2);
        optionViews.add(optionText3);
        optionViews.add(optionText4);
        optionViews.add(optionText5);

        audioButton = rootView.findViewById(R.id.iv_btn_audio);

        starImage1 = rootView.findViewById(R.id.iv_star1);
        starImage2 = rootView.findViewById(R.id.iv_star2);
        starImage3 = rootView.findViewById(R.id.iv_star3);
        starImage4 = rootView.findViewById(R.id.iv_star4);
        starImage5 = rootView.findViewById(R.id.iv_star5);
        timeText = rootView.findViewById(R.id.tv_time);

        // Replays the current prompt audio; before a question is shown audioUrl is still null and
        // the tap does nothing.
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(audioUrl)) {
                    AudioPlayer.play(audioUrl);
                }
            }
        });

        // Each index is the option position compared against the answer when that view is tapped.
        optionText1.setOnClickListener(new OptionClickListener(0));
        optionText2.setOnClickListener(new OptionClickListener(1));
        optionText3.setOnClickListener(new OptionClickListener(2));
        optionText4.setOnClickListener(new OptionClickListener(3));
        optionText5.setOnClickListener(new OptionClickListener(4));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<QuestionLeveEntity> qus = answerData.getQuestion_list();
        CheckLeveEntity checkpoint = answerData.getCheckpoint();
        // If the checkpoint is missing or the list is empty, no question is shown and the timer
        // never starts.
        if (checkpoint != null && qus != null && qus.size() > 0) {
            this.checkpoint = checkpoint;
            questions.clear();
            questions.addAll(qus);
            questionCount = qus.size();
            questionIndex = 0;
            QuestionLeveEntity question = qus.get(questionIndex);
            showQuestion(question);

            // Removing any pending tick before posting keeps a single timer chain, so a repeat
            // call does not make the clock count twice per second.
            timerHandler.removeCallbacks(timerTask);
            timerHandler.post(timerTask);
        }
    }

    private void showQuestion(QuestionLeveEntity question) {
        if (checkpoint != null) {
            // The prompt comes from the checkpoint's first tip audio, not from the question, so
            // every question replays the same prompt automatically.
            TipsAudioEntity tipsAudioEntity = checkpoint.getTips_audio().get(0);
            audioUrl = tipsAudioEntity.getAudio();
            AudioPlayer.play(audioUrl);
        }

        //题目
        if (question.getContent() != null) {

            LogUtils.debug("====content==" + question.getContent().size());
            // Content entry i goes into view i; an eighth entry would throw
            // IndexOutOfBoundsException because only seven views exist.
            for (int i = 0; i < question.getContent().size(); i++) {
                String string = question.getContent().get(i);
                contentViews.get(i).setText(string);
            }
            showFirst(contentViews, question.getContent().size());
        }

        //答案选项
        if (question.getOption() != null) {
            LogUtils.debug("====option==" + question.getOption().size());
            // Likewise limited to five options; views past the option count keep whatever text
            // they had from the previous question.
            for (int i = 0; i < question.getOption().size(); i++) {
                String string = question.getOption().get(i);
                optionViews.get(i).setText(string);
            }
            showFirst(optionViews, question.getOption().size());
        }

        //正确答案
        correctAnswer = question.getAnswer().get(0);
    }

    /**
     * 显示答案结果
     *
     * @param result 0：错误，1：正确
     */
    private void showResult(int result) {

        // While canAnswer is false, taps during the 1.5 s feedback window are ignored, so one
        // question cannot be scored twice.
        if (canAnswer) {
            lastResult = result;
            canAnswer = false;
            // Scheduled before the dialog is built; advanceTask later relies on dialog and
            // lastResult set in this same call.
            timerHandler.postDelayed(advanceTask, 1500);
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

    // 进入下一局
    private Runnable advanceTask = new Runnable() {
        @Override
        public void run() {
            // Answering is re-enabled whatever the result; after a wrong answer the same question
            // stays on screen for another try.
            canAnswer = true;
            // Dismissal is skipped while the activity is finishing.
            if (!getActivity().isFinishing() && dialog != null) {
                dialog.dismiss();
            }
            // Only a correct answer moves on, so questionIndex always equals the number of
            // questions answered right.
            if (lastResult == 1) {
                questionIndex++;
                // For example, with 5 questions the fifth correct answer makes questionIndex 5,
                // which equals questionCount, so the result page opens; updateStars still runs and
                // turns all five stars yellow.
                if (questionIndex == questionCount) {
                    goToResultPage();
                } else {
                    QuestionLeveEntity question = questions.get(questionIndex);
                    showQuestion(question);
                }
                updateStars();
            }
        }
    };

    private class OptionClickListener implements View.OnClickListener {
        private int optionIndex = 0;

        public OptionClickListener(int index) {
            optionIndex = index;
        }

        @Override
        public void onClick(View v) {
            try {
                // correctAnswer stays null until a question has been shown, so taps before that
                // are ignored.
                if (questions != null && questions.size() > 0 && correctAnswer != null) {
                    String optionString = questions.get(questionIndex).getOption().get(optionIndex);
                    if (optionString.equals(correctAnswer)) {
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
     * 更新星星
     */
    private void updateStars() {
        // questionIndex counts correct answers. Each finished question gets a yellow star, the
        // current one grey, and the rest white. For example, at 2 the stars read yellow, yellow,
        // grey, white, white. A value of 0 or above 5 leaves the stars unchanged.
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
     * 跳转到结果页
     */
    private void goToResultPage() {
        LevelNavigator.openResult(getActivity(), this);
    }

    /*******************************关卡计时*************************************/
    //计时
    private int elapsedSeconds; //一关的秒数
    /**
     * Created by the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment; handleMessage writes timeText there.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                // formatTime is given milliseconds; for example, 65 elapsed seconds are passed as
                // 65000.
                timeText.setText(StringUtils.formatTime(elapsedSeconds * 1000));
            }
        }
    };

    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Reschedules before counting, so the chain continues at one tick per second. The
            // first run happens as soon as it is posted, which makes the display start at one
            // second.
            timerHandler.postDelayed(timerTask, 1000);
            elapsedSeconds++;
            timerHandler.sendEmptyMessage(100);
        }
    };
}
