/*
 * Runs the same timed picture quiz with five image options per question. Each question starts in a
 * prompt state with a single image and a tappable text area. A tap, or about 20 seconds without
 * one, switches to a reveal state with a second image and the options. One Handler runs the reveal
 * countdown, an elapsed-time clock and a 1.5-second follow-up after each pick. Correct picks
 * advance through the list and light stars until the last one opens the result screen. Wrong picks
 * keep the options up for another try.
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
 * 看图答题：先显示题目图片，点击或超时后显示5个图片选项
 */
public class GameSixFragment extends BaseFragment {

    /**
     * Shows content image 0 in the prompt state and content image 1 after the reveal; tapping it
     * reveals early.
     */
    private ImageView contentImage;
    /**
     * Holds the five option images; it is GONE in the prompt state and visible after the reveal.
     */
    private View optionGroup;
    /**
     * Visible only in the prompt state; tapping it reveals the options just as contentImage does.
     */
    private LinearLayout optionTextLayout;
    private TextView audioText;
    private ImageView optionImage1,optionImage2,optionImage3,optionImage4,optionImage5;
    private ImageView audioButton;
    //进度星星
    private ImageView star1, star2, star3, star4, star5;
    //显示时间
    private TextView timeText;

    /**
     * The level's questions, indexed by questionIndex; questionCount holds its size.
     */
    private List<QuestionLeveEntity> questionList = new ArrayList<>();
    private CheckLeveEntity checkpoint = null;
    private int questionCount = 0;
    /**
     * Current question, starting at 0. It is advanced only by a correct answer, and when it equals
     * questionCount the level ends.
     */
    private int questionIndex = 0;
    /**
     * The tip audio that showQuestion last played; the audio button replays it and ignores taps
     * while it is null or empty.
     */
    private String audioUrl = null;
    /**
     * Holds the first answer entry of the revealed question; option taps are ignored while it is
     * null.
     */
    private String correctAnswer = null;

    //传入的关卡数据
    private LeveAnswerData levelData;
    //是否可以答题
    private boolean canAnswer = true;
    /**
     * Result of the last accepted pick (1 right, 0 wrong), which nextRunnable uses to decide
     * whether to advance.
     */
    private int resultType = 0;
    private CommonDialogFragment dialog;
    /**
     * Selects which branch of showQuestion runs: false gives the prompt, true gives the options.
     * Set it before calling.
     */
    private boolean showingAnswer = false;

    /**
     * Lets only one reveal tap through per prompt; showQuestion sets it true for the prompt and
     * false on reveal.
     */
    private boolean clickable = true;
    /**
     * Counts the countdown runs since the prompt appeared; it is reset whenever the countdown
     * restarts or stops.
     */
    private int countdownTicks = 0;
    /**
     * The first run is posted immediately at 0 and each run reposts itself a second later, so the
     * run that sees 20 comes about 20 seconds after the prompt and reveals the options without a
     * tap.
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
                // showingAnswer is now true, so showQuestion reveals the options and clears
                // clickable.
                showQuestion(question);
            } else {
                //增加1
                handler.postDelayed(this, 1000);
                // Reposting comes before the increment, so the chain lasts until the run that sees
                // 20.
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
            // With 0, a wrong pick, nothing advances: the options stay up and the player can pick
            // again.
            if (resultType == 1) {
                //下一题
                questionIndex++;
                // Example: with 3 questions, the third correct pick raises questionIndex from 2 to
                // 3, which equals questionCount, so the result screen opens.
                if (questionIndex == questionCount) {
                    onLevelComplete();
                } else {
                    countdownTicks = 0;
                    handler.removeCallbacks(countdownRunnable);
                    // With showingAnswer cleared, showQuestion loads the next prompt and restarts
                    // its countdown.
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
     * Stores the level data under "data", the key onCreate reads; the data must be Serializable.
     */
    public static GameSixFragment newInstance(LeveAnswerData leveData) {
        GameSixFragment fragment = new GameSixFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", leveData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_game6;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments that newInstance sets; without them getArguments returns null.
        levelData = (LeveAnswerData) getArguments().getSerializable("data");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The three runnables share one handler. Removing them here stops further runs after the
        // fragment is destroyed.
        handler.removeCallbacks(nextRunnable);
        handler.removeCallbacks(timerRunnable);
        handler.removeCallbacks(countdownRunnable);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        contentImage = rootView.findViewById(R.id.iv_content);
        optionGroup = rootView.findViewById(R.id.layout_option5);
        optionTextLayout = (LinearLayout) rootView.findViewById(R.id.layout_option5_txt);
        audioText = rootView.findViewById(R.id.tv_audio_txt);
        optionImage1 = rootView.findViewById(R.id.iv_option51);
        optionImage2 = rootView.findViewById(R.id.iv_option52);
        optionImage3 = rootView.findViewById(R.id.iv_option53);
        optionImage4 = rootView.findViewById(R.id.iv_option54);
        optionImage5 = rootView.findViewById(R.id.iv_option55);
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
                // Replays tip 0's audio in the prompt state or tip 1's after the reveal, whichever
                // showQuestion set last.
                if (StringUtils.isEmpty(audioUrl)) {
                    return;
                }
                AudioPlayer.play(audioUrl);
            }
        });
        // Each listener's index matches the position in the option list loaded into its image.
        optionImage1.setOnClickListener(new OptionClickListener(0));
        optionImage2.setOnClickListener(new OptionClickListener(1));
        optionImage3.setOnClickListener(new OptionClickListener(2));
        optionImage4.setOnClickListener(new OptionClickListener(3));
        optionImage5.setOnClickListener(new OptionClickListener(4));
        contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickable) {
                    clickable = false;
                    countdownTicks = 0;
                    // Stopping the countdown first means a pending timeout cannot trigger a second
                    // reveal.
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
                    countdownTicks = 0;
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
        // Returns without showing a question or starting the clock when the checkpoint is missing
        // or the list is null or empty.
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

        // Removing before posting keeps a single clock chain, so each real second adds one to
        // elapsedSeconds.
        handler.removeCallbacks(timerRunnable);
        handler.post(timerRunnable);
    }

    /**
     * Draws the current question in the state that showingAnswer picks and plays the matching tip.
     * The prompt state shows content image 0 and restarts the countdown. The reveal state shows
     * content image 1 and the five options, stops the countdown and sets correctAnswer.
     */
    private void showQuestion(QuestionLeveEntity question) {
        //tips 提示音
        if (checkpoint != null) {
            // Prompt uses tip 0's audio and text. On reveal only the audio switches to tip 1, so
            // the checkpoint needs at least two tips.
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
            // Content needs two entries per question: 0 for the prompt and 1 for the reveal.
            GlideImageLoader.loadImageWithPlaceholder(question.getContent().get(0), R.drawable.red_background2, contentImage);
            countdownTicks = 0;
            handler.removeCallbacks(countdownRunnable);
            // Removing before posting keeps exactly one countdown running.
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
            // Only the first answer entry is used, and picks are compared to it with equals.
            correctAnswer = question.getAnswer().get(0);
            LogUtils.debug("====option==" + question.getOption().size());
            // Options load in list order; image i shows option i, which is the index its
            // OptionClickListener checks. The option list needs at least five entries.
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(0), R.drawable.red_background2, optionImage1);
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(1), R.drawable.red_background2, optionImage2);
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(2), R.drawable.red_background2, optionImage3);
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(3), R.drawable.red_background2, optionImage4);
            GlideImageLoader.loadImageWithPlaceholder(question.getOption().get(4), R.drawable.red_background2, optionImage5);
        }
    }

    /**
     * Checks the option at its fixed index against correctAnswer and passes 1 or 0 to showResult.
     * Exceptions such as an out-of-range index are caught and printed.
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
        // canAnswer stays false until nextRunnable runs 1.5 s later, which blocks extra picks,
        // sounds and dialogs.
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
        // questionIndex equals the number of correct answers: that many stars turn yellow, the
        // next is grey and the rest are white. For example, 4 gives four yellow and one grey.
        // Values outside 1 to 5 leave the stars unchanged.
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
     * The no-argument constructor binds the handler to the creating thread's looper, so every
     * runnable runs there. Message 100 redraws the clock from elapsedSeconds in milliseconds; for
     * example, 90 becomes 90000.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                timeText.setText(StringUtils.formatTime(elapsedSeconds * 1000));
            }
        }
    };

    /**
     * Seconds since the level's first question appeared; it is never reset in this class.
     */
    private int elapsedSeconds;
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Reschedules first, then counts and signals a redraw. The first run is immediate, so
            // the clock starts at 1 second.
            handler.postDelayed(timerRunnable, 1000);
            elapsedSeconds++;
            handler.sendEmptyMessage(100);


        }
    };
}
