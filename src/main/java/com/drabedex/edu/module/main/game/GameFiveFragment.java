/*
 * Runs a timed picture quiz over a level's questions. Each question first shows a prompt image and
 * a tappable text area. A tap, or about 20 seconds without one, swaps in a second image and four
 * image options. One Handler drives three runnables: a one-second countdown that reveals the
 * options, a one-second clock shown in the time text, and a 1.5-second follow-up after each
 * answer. A correct pick advances questionIndex and repaints the stars, and the last correct pick
 * opens the result screen. A wrong pick leaves the same options up for another try.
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
import com.drabedex.module.common.utils.AudioPlayer;
import com.drabedex.module.common.utils.FeedbackSound;
import com.drabedex.module.common.utils.LogUtils;
import com.drabedex.module.common.utils.StringUtils;
import com.drabedex.module.common.glide.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 看图答题：先显示题目图片，点击或超时后显示4个图片选项
 */
public class GameFiveFragment extends BaseFragment {

    /**
     * Shows content image 0 while the question is in its prompt state and content image 1 once the
     * options are revealed; tapping it reveals the options early.
     */
    private ImageView contentImage;
    /**
     * Holds the four option images; it is GONE in the prompt state and visible only after the
     * reveal.
     */
    private View optionGroup;
    /**
     * Visible only in the prompt state; a tap on it reveals the options the same way a tap on
     * contentImage does.
     */
    private LinearLayout optionTextLayout;
    private TextView audioText;
    private ImageView optionImage1,optionImage2,optionImage3,optionImage4;
    private ImageView audioButton;
    //进度星星
    private ImageView star1, star2, star3, star4, star5;
    //显示时间
    private TextView timeText;
    /**
     * Read from the arguments in onCreate and unpacked in onActivityCreated, where it supplies the
     * checkpoint and the question list.
     */
    private LeveAnswerData levelData;
    /**
     * The level's questions. questionIndex indexes into this list and questionCount is its size.
     */
    private List<QuestionLeveEntity> questionList = new ArrayList<>();
    private CheckLeveEntity checkpoint = null;
    private int questionCount = 0;
    /**
     * Position of the current question, starting at 0. Only a correct answer moves it on, in
     * nextRunnable, and reaching questionCount ends the level.
     */
    private int questionIndex = 0;
    /**
     * The tip audio that showQuestion last played; the audio button replays it and ignores taps
     * while it is null or empty.
     */
    private String audioUrl = null;
    /**
     * Set from the question's first answer entry when the options are revealed; option taps do
     * nothing while it is null.
     */
    private String correctAnswer = null;


    //是否可以答题
    private boolean canAnswer = true;
    /**
     * Outcome of the last accepted pick (1 right, 0 wrong), which nextRunnable reads to decide
     * whether to advance.
     */
    private int resultType = 0;
    private CommonDialogFragment dialog;
    /**
     * False in the prompt state, true once the options are revealed. showQuestion branches on it,
     * so callers set it before calling.
     */
    private boolean showingAnswer = false;

    /**
     * True in the prompt state and false after the reveal, so a second tap on the prompt cannot
     * run showQuestion again.
     */
    private boolean clickable = true;
    /**
     * Number of countdown runs since the prompt appeared; it is reset to 0 whenever the countdown
     * restarts or stops.
     */
    private int countdownTicks = 0;
    /**
     * Ticks once a second from the moment a question appears. The first run is immediate with
     * countdownTicks 0, so the check sees 20 after twenty more ticks, about 20 seconds. It then
     * reveals the options without a tap.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.debug("====count_click==" + countdownTicks);
            //20秒没有点击则显示答案
            if (countdownTicks == 20) {
                countdownTicks = 0;
                showingAnswer = true;
                handler.removeCallbacks(countdownRunnable);
                QuestionLeveEntity question = questionList.get(questionIndex);
                // Because showingAnswer is now true, showQuestion takes its reveal branch and
                // clears clickable, so a later tap on the prompt does nothing.
                showQuestion(question);
            } else {
                //增加1
                handler.postDelayed(this, 1000);
                // The run is reposted before the count goes up, so the chain keeps going until the
                // run that sees 20.
                countdownTicks++;
            }
        }


    };

    /**
     * 答题后1.5秒执行
     */
    private Runnable nextRunnable = new Runnable() {
        @Override
        public void run() {
            //可以点击
            canAnswer = true;
            //关闭弹窗
            if (!getActivity().isFinishing() && dialog != null) {
                dialog.dismiss();
            }

            // A wrong answer (0) only re-enables answering. The same question stays revealed and
            // the player can pick again.
            if (resultType == 1) {
                //下一题
                questionIndex++;
                // Example: with 5 questions, the fifth correct answer raises questionIndex from 4
                // to 5, which equals questionCount, so the result screen opens instead of loading
                // another question.
                if (questionIndex == questionCount) {
                    onLevelComplete();
                } else {
                    countdownTicks = 0;
                    handler.removeCallbacks(countdownRunnable);
                    // Clearing showingAnswer makes showQuestion load the next prompt image and
                    // restart the 20-second countdown.
                    showingAnswer = false;
                    QuestionLeveEntity question = questionList.get(questionIndex);
                    showQuestion(question);
                }
                //关卡进度星星
                updateStars();
            }
        }
    };


    /**
     * Stores the level data under "data", the key that onCreate reads back. putSerializable needs
     * the data to be Serializable.
     */
    public static GameFiveFragment newInstance(LeveAnswerData leveData) {
        GameFiveFragment fragment = new GameFiveFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", leveData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_game5;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance; without them getArguments returns null.
        levelData = (LeveAnswerData) getArguments().getSerializable("data");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All three runnables share the one handler. Removing them here keeps none of them running
        // against this fragment's views after it is destroyed.
        handler.removeCallbacks(nextRunnable);
        handler.removeCallbacks(timerRunnable);
        handler.removeCallbacks(countdownRunnable);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        contentImage = rootView.findViewById(R.id.iv_content);
        optionGroup = rootView.findViewById(R.id.layout_option4);
        optionTextLayout = (LinearLayout) rootView.findViewById(R.id.layout_option4_txt);
        audioText = rootView.findViewById(R.id.tv_audio_txt);
        optionImage1 = rootView.findViewById(R.id.iv_option41);
        optionImage2 = rootView.findViewById(R.id.iv_option42);
        optionImage3 = rootView.findViewById(R.id.iv_option43);
        optionImage4 = rootView.findViewById(R.id.iv_option44);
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
                // Plays whichever tip showQuestion chose last: tip 0 in the prompt state, tip 1
                // after the reveal.
                if (StringUtils.isEmpty(audioUrl)) {
                    return;
                }
                AudioPlayer.play(audioUrl);
            }
        });
        // Each listener holds the index into the question's option list that its image displays.
        optionImage1.setOnClickListener(new OptionClickListener(0));
        optionImage2.setOnClickListener(new OptionClickListener(1));
        optionImage3.setOnClickListener(new OptionClickListener(2));
        optionImage4.setOnClickListener(new OptionClickListener(3));
        contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickable) {
                    clickable = false;
                    countdownTicks=0;
                    // The countdown is stopped before the reveal so that a pending timeout cannot
                    // reveal a second time.
                    handler.removeCallbacks(countdownRunnable);
                    showingAnswer = true;
                    QuestionLeveEntity question = questionList.get(questionIndex);
                    showQuestion(question);
                }
            }
        });
        optionTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickable) {
                    clickable = false;
                    countdownTicks=0;
                    handler.removeCallbacks(countdownRunnable);
                    showingAnswer = true;
                    QuestionLeveEntity question = questionList.get(questionIndex);
                    showQuestion(question);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<QuestionLeveEntity> levelList = levelData.getQuestion_list();
        CheckLeveEntity level = levelData.getCheckpoint();
        // A missing checkpoint or a null or empty question list returns here. In that case no
        // question is shown and the clock never starts.
        if (level == null || levelList == null || levelList.size() <= 0) {
            return;
        }
        checkpoint = level;
        //设置题目
        questionList.clear();
        questionList.addAll(levelList);
        questionCount = levelList.size();
        questionIndex = 0;
        QuestionLeveEntity question = levelList.get(questionIndex);
        showQuestion(question);

        // Removing the runnable first keeps a repeated call from starting a second clock chain,
        // which would count two seconds for every real second.
        handler.removeCallbacks(timerRunnable);
        handler.post(timerRunnable);
    }

    /**
     * In the prompt state it shows content image 0, shows the text area, hides the options and
     * restarts the countdown. In the reveal state it shows content image 1, shows the options,
     * stops the countdown, sets correctAnswer and loads option images 0 to 3.
     */
    private void showQuestion(QuestionLeveEntity question) {

        //tips 提示音
        if (checkpoint != null) {
            // Tip 0's audio and text are used for the prompt. On reveal the audio switches to tip
            // 1 but the text stays tip 0's, so the tips list needs two entries.
            audioUrl = checkpoint.getTips_audio().get(0).getAudio();
            audioText.setText(checkpoint.getTips_audio().get(0).getText());
            if (showingAnswer) {
                audioUrl = checkpoint.getTips_audio().get(1).getAudio();
            }
            AudioPlayer.play(audioUrl);
        }

        //未显示答案：显示题目图片并开始计时
        if (!showingAnswer) {
            LogUtils.debug("====0000==");
            clickable = true;
            optionGroup.setVisibility(View.GONE);
            optionTextLayout.setVisibility(View.VISIBLE);
            // Question content needs at least two entries: index 0 for the prompt and index 1 for
            // the reveal.
            GlideImageLoader.loadImageWithPlaceholder(question.getContent().get(0), R.drawable.red_background2, contentImage);
            countdownTicks = 0;
            handler.removeCallbacks(countdownRunnable);
            // Removing before posting keeps exactly one countdown chain alive.
            handler.post(countdownRunnable);
        } else {
            LogUtils.debug("====1111==");
            clickable = false;
            handler.removeCallbacks(countdownRunnable);
            GlideImageLoader.loadImageWithPlaceholder(question.getContent().get(1), R.drawable.red_background2, contentImage);
            optionGroup.setVisibility(View.VISIBLE);
            optionTextLayout.setVisibility(View.GONE);
        }
        //显示答案
        if (showingAnswer) {
            LogUtils.debug("====content==" + question.getContent().size());
            // Only the first answer entry counts, and option strings are compared to it with
            // equals.
            correctAnswer = question.getAnswer().get(0);
            LogUtils.debug("====option==" + question.getOption().size());
            // Images load in list order, so image i shows option i. This matches the index each
            // OptionClickListener checks.
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(0), R.drawable.red_background2, optionImage1);
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(1), R.drawable.red_background2, optionImage2);
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(2), R.drawable.red_background2, optionImage3);
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(3), R.drawable.red_background2, optionImage4);
        }
    }

    /**
     * Compares the option at its fixed index with correctAnswer and passes 1 or 0 to showResult.
     * Any exception, such as an index past the end of the option list, is caught and printed.
     */
    private class OptionClickListener implements View.OnClickListener {

        private int optionIndex = 0;

        public OptionClickListener(int index) {
            optionIndex = index;
        }

        @Override
        public void onClick(View view) {
            try {
                if (questionList != null && questionList.size() > 0) {
                    //检测答案是否正确
                    if (correctAnswer != null) {
                        if (questionList.get(questionIndex).getOption().get(optionIndex).equals(correctAnswer)) {
                            showResult(1);
                        } else {
                            showResult(0);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * @param type 0:错误，1：正确
     */
    private void showResult(int type) {
        // canAnswer stays false until nextRunnable runs 1.5 s later, so rapid taps produce one
        // result, one sound and one dialog.
        if (canAnswer) {
            resultType = type;
            canAnswer = false;
            handler.postDelayed(nextRunnable, 1500);
            dialog = CommonDialogFragment.newInstance();
            if (type == 1) {
                FeedbackSound.playRight();
                dialog.setLayoutId(R.layout.dialog_leve_answer_right);
            } else {
                FeedbackSound.playWrong();
                dialog.setLayoutId(R.layout.dialog_leve_answer_wrong);
            }
            dialog.setDimAmount(0.7f)
                    .setOutCancel(false)
                    .setAnimStyle(R.style.DialogAnimation)
                    .show(getChildFragmentManager());
        }
    }

    /**
     * 过关数据  星星点亮
     */
    private void updateStars() {
        // questionIndex here is the number of correct answers so far. Those stars turn yellow, the
        // next one grey and the rest white; for example, 2 gives yellow, yellow, grey, white,
        // white. Values outside 1 to 5 leave the stars unchanged.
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

    /**
     * 所有题目答完 过关
     */
    private void onLevelComplete() {
        LevelNavigator.openResult(getActivity(),this);
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * fragment, and every runnable and message runs there. Message 100 redraws the clock from
     * elapsedSeconds in milliseconds; for example, 65 becomes 65000.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                timeText.setText(StringUtils.formatTime(elapsedSeconds * 1000));
            }
        }
    };

    /**
     * Seconds since the first question appeared; it is never reset in this class.
     */
    private int elapsedSeconds;
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself first, then counts and asks the handler to redraw. Because the
            // first run is immediate, the display starts at 1 second.
            handler.postDelayed(timerRunnable, 1000);
            elapsedSeconds++;
            handler.sendEmptyMessage(100);


        }
    };
}
