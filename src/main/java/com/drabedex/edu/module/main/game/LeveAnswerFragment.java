/*
 * Runs a memorise-then-rebuild quiz for one level. Each question's content strings are shown for
 * about ten seconds, or until tapped. The slots are then blanked, and the player taps option
 * buttons to refill them in the order the answers give. showQuestion sets up either phase from
 * showingAnswer, and countdownRunnable or a tap switches from memorising to answering.
 * OptionClickListener checks each tap against answers, and a result dialog then blocks taps for
 * 1.5 s before nextQuestionRunnable advances after a correct question or simply resumes after a
 * wrong tap. A per-second timer shows elapsed time, and onDestroy removes every runnable this
 * class posts.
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
import com.drabedex.edu.module.main.navigation.LevelNavigator;
import com.drabedex.edu.module.main.model.CheckLeveEntity;
import com.drabedex.edu.module.main.model.LeveAnswerData;
import com.drabedex.edu.module.main.model.QuestionLeveEntity;
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.dialog.CommonDialogFragment;
import com.drabedex.module.common.utils.AudioPlayer;
import com.drabedex.module.common.utils.FeedbackSound;
import com.drabedex.module.common.utils.LogUtils;
import com.drabedex.module.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 闯关答题
 */
public class LeveAnswerFragment extends BaseFragment {

    private FrameLayout contentLayout;
    /**
     * optionLayout10 is visible only in answer mode and optionLayout8 only while memorising;
     * showQuestion swaps them.
     */
    private LinearLayout optionLayout10, optionLayout8;

    private TextView audioTxt;
    private TextView contentText1;
    private TextView contentText2;
    private TextView contentText3;
    private TextView contentText4;
    private TextView contentText5;
    private TextView contentText6;

    private TextView optionText1;
    private TextView optionText2;
    private TextView optionText3;
    private TextView optionText4;
    private TextView optionText5;
    private TextView optionText6;
    private TextView optionText7;
    private TextView optionText8;
    private TextView optionText9;
    private TextView optionText10;

    /**
     * Slot i shows contents.get(i) while memorising and later receives the i-th correct answer, so
     * a question may carry at most six content items.
     */
    private List<TextView> contentTextViews = new ArrayList<>();
    /**
     * Position i here is the button for answer value i, because OptionClickListener compares its
     * index with the answer strings; a question may have at most ten options.
     */
    private List<TextView> optionTextViews = new ArrayList<>();

    //data
    private List<QuestionLeveEntity> questions = new ArrayList<>();
    /**
     * Stays null unless onActivityCreated accepts the data; showQuestion plays tip audio only when
     * it is set.
     */
    private CheckLeveEntity checkpoint = null;
    /**
     * questionCount is fixed when the data loads. questionIndex rises only after a correct
     * question, so it also counts completed questions for the star row.
     */
    private int questionCount = 0;
    private int questionIndex = 0;

    //音频
    private String audioUrl = null;
    private ImageView btnAudio;

    /**
     * Both lists are copied from the current question; answers holds option indices as strings in
     * the order the slots must be filled.
     */
    List<String> contents = new ArrayList<>();
    List<String> answers = new ArrayList<>();
    /**
     * Comma-terminated indices of the options placed so far, for example "2,0," after correct taps
     * on options 2 then 0.
     */
    private String selectedAnswers = "";

    private ImageView star1, star2, star3, star4, star5;
    private TextView timeText;

    /**
     * Set false by showAnswerResult while the dialog is up and set true again by the delayed
     * runnable, so taps in between are ignored.
     */
    private boolean canAnswer = true;
    private CommonDialogFragment dialog;
    /**
     * 1 for a correct result and 0 for a wrong one; the delayed runnable reads it to decide
     * whether to advance.
     */
    private int resultType = 0;
    private LeveAnswerData data;

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            //继续答题
            canAnswer = true;
            if (!getActivity().isFinishing()) {
                if (null != dialog) {
                    dialog.dismiss();
                }
            }
            if (resultType == 1) {
                updateStars();
            }
        }
    };

    /**
     * showingAnswer picks which phase showQuestion builds, while memorising gates option taps and
     * the one-time skip tap.
     */
    private boolean showingAnswer = false;
    private boolean memorising = true;
    private int countdownTicks = 0;

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.debug("====count_click==" + countdownTicks);
            // countdownTicks counts one-second ticks. The first run is posted with no
            // delay, so the content stays visible for about ten seconds before answer mode starts.
            if (countdownTicks == 10) {
                countdownTicks = 0;
                showingAnswer = true;
                handler.removeCallbacks(countdownRunnable);
                for (TextView textView : contentTextViews) {
                    textView.setText("");
                    textView.setBackgroundResource(R.drawable.bg_answer_leve_content8_txt2);
                }
                QuestionLeveEntity questionLeveEntity = questions.get(questionIndex);
                showQuestion(questionLeveEntity);
            } else {
                // Reposts itself each second until the tenth tick. Every path that starts or stops
                // it resets countdownTicks to 0 first.
                handler.postDelayed(countdownRunnable, 1000);
                countdownTicks += 1;
            }
        }
    };

    /**
     * Runs 1500 ms after a result dialog. After a wrong tap it only dismisses and re-enables
     * answering, leaving the question in answer mode with the last wrong pick already removed.
     */
    private Runnable nextQuestionRunnable = new Runnable() {
        @Override
        public void run() {
            //继续答题
            canAnswer = true;
            if (!getActivity().isFinishing()) {
                if (null != dialog) {
                    dialog.dismiss();
                }
            }
            if (resultType == 1) {
                // Advancing past the last index opens the result page instead of indexing
                // questions.
                questionIndex += 1;
                if (questionIndex == questionCount) {
                    //结果页
                    showFinishPage();
                } else {
                    // Resetting these puts the next question back into memorise mode. The
                    // countdown is stopped first so a stale tick cannot flip the new question
                    // early.
                    countdownTicks = 0;
                    handler.removeCallbacks(countdownRunnable);
                    showingAnswer = false;
                    for (TextView textView : contentTextViews) {
                        textView.setBackgroundResource(R.drawable.bg_answer_leve_content8_txt);
                    }
                    selectedAnswers = "";
                    QuestionLeveEntity questionLeveEntity = questions.get(questionIndex);
                    showQuestion(questionLeveEntity);
                }
                // Runs after the increment, so the star row reflects the question just completed.
                updateStars();
            }
        }
    };

    /**
     * The "data" key must match the one onCreate reads back.
     */
    public static LeveAnswerFragment newInstance(LeveAnswerData data) {
        LeveAnswerFragment fragment = new LeveAnswerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_game10;
    }

    /**
     * Created without a Looper, so it binds to the thread that builds the fragment; every runnable
     * here is posted to it and runs one at a time there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                // elapsedSeconds is converted to milliseconds for formatTime, for example 75
                // becomes 75000.
                timeText.setText(StringUtils.formatTime(elapsedSeconds * 1000));
            }
        }
    };

    /**
     * Seconds since the first question was shown, counted by timerRunnable.
     */
    private int elapsedSeconds;
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposting before doing the work keeps the loop running every second until onDestroy
            // removes it.
            handler.postDelayed(timerRunnable, 1000);
            elapsedSeconds += 1;
            handler.sendEmptyMessage(100);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the fragment being built through newInstance; otherwise there are no arguments
        // to read.
        data = (LeveAnswerData) getArguments().getSerializable("data");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing all four loops and delayed tasks stops them from touching views or dialogs
        // after the fragment is gone.
        handler.removeCallbacks(nextQuestionRunnable);
        handler.removeCallbacks(timerRunnable);
        handler.removeCallbacks(countdownRunnable);
        handler.removeCallbacks(dismissRunnable);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        contentLayout = rootView.findViewById(R.id.fl_content);
        optionLayout10 = rootView.findViewById(R.id.layout_option10_txt2);
        optionLayout8 = rootView.findViewById(R.id.layout_option8_txt);
        audioTxt = rootView.findViewById(R.id.tv_audio_txt);

        // Clearing first keeps list positions matching the view order if the views are built
        // again.
        contentTextViews.clear();

        contentText1 = rootView.findViewById(R.id.tv_content81);
        contentTextViews.add(contentText1);

        contentText2 = rootView.findViewById(R.id.tv_content82);
        contentTextViews.add(contentText2);

        contentText3 = rootView.findViewById(R.id.tv_content83);
        contentTextViews.add(contentText3);

        contentText4 = rootView.findViewById(R.id.tv_content84);
        contentTextViews.add(contentText4);

        contentText5 = rootView.findViewById(R.id.tv_content85);
        contentTextViews.add(contentText5);

        contentText6 = rootView.findViewById(R.id.tv_content86);
        contentTextViews.add(contentText6);

        optionTextViews.clear();
        optionText1 = rootView.findViewById(R.id.tv_option81);
        optionTextViews.add(optionText1);

        optionText2 = rootView.findViewById(R.id.tv_option82);
        optionTextViews.add(optionText2);

        optionText3 = rootView.findViewById(R.id.tv_option83);
        optionTextViews.add(optionText3);

        optionText4 = rootView.findViewById(R.id.tv_option84);
        optionTextViews.add(optionText4);

        optionText5 = rootView.findViewById(R.id.tv_option85);
        optionTextViews.add(optionText5);

        optionText6 = rootView.findViewById(R.id.tv_option86);
        optionTextViews.add(optionText6);

        optionText7 = rootView.findViewById(R.id.tv_option87);
        optionTextViews.add(optionText7);

        optionText8 = rootView.findViewById(R.id.tv_option88);
        optionTextViews.add(optionText8);

        optionText9 = rootView.findViewById(R.id.tv_option89);
        optionTextViews.add(optionText9);

        optionText10 = rootView.findViewById(R.id.tv_option90);
        optionTextViews.add(optionText10);

        btnAudio = rootView.findViewById(R.id.iv_btn_audio);

        star1 = rootView.findViewById(R.id.iv_star1);
        star2 = rootView.findViewById(R.id.iv_star2);
        star3 = rootView.findViewById(R.id.iv_star3);
        star4 = rootView.findViewById(R.id.iv_star4);
        star5 = rootView.findViewById(R.id.iv_star5);
        timeText = rootView.findViewById(R.id.tv_time);

        btnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replays whichever tip audio showQuestion last selected for the current phase.
                if (!StringUtils.isEmpty(audioUrl)) {
                    AudioPlayer.play(audioUrl);
                }
            }
        });

        // Each listener's index is the value compared against the strings in answers.
        optionText1.setOnClickListener(new OptionClickListener(0));
        optionText2.setOnClickListener(new OptionClickListener(1));
        optionText3.setOnClickListener(new OptionClickListener(2));
        optionText4.setOnClickListener(new OptionClickListener(3));
        optionText5.setOnClickListener(new OptionClickListener(4));
        optionText6.setOnClickListener(new OptionClickListener(5));
        optionText7.setOnClickListener(new OptionClickListener(6));
        optionText8.setOnClickListener(new OptionClickListener(7));
        optionText9.setOnClickListener(new OptionClickListener(8));
        optionText10.setOnClickListener(new OptionClickListener(9));

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the content skips the wait. memorising makes this a one-shot per
                // question, and it flips to answer mode exactly as the countdown's tenth tick
                // does.
                if (memorising) {
                    memorising = false;
                    countdownTicks = 0;
                    handler.removeCallbacks(countdownRunnable);
                    showingAnswer = true;
                    for (TextView textView : contentTextViews) {
                        textView.setText("");
                        textView.setBackgroundResource(R.drawable.bg_answer_leve_content8_txt2);
                    }
                    QuestionLeveEntity questionLeveEntity = questions.get(questionIndex);
                    showQuestion(questionLeveEntity);
                }
            }
        });
        // Performs the same one-time skip as the content tap, through the layout that is visible
        // only while memorising.
        optionLayout8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (memorising) {
                    memorising = false;
                    countdownTicks = 0;
                    handler.removeCallbacks(countdownRunnable);
                    showingAnswer = true;
                    for (TextView textView : contentTextViews) {
                        textView.setText("");
                        textView.setBackgroundResource(R.drawable.bg_answer_leve_content8_txt2);
                    }
                    QuestionLeveEntity questionLeveEntity = questions.get(questionIndex);
                    showQuestion(questionLeveEntity);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nothing is shown and the timer does not start unless there is a checkpoint and at least
        // one question.
        List<QuestionLeveEntity> question_list = data.getQuestion_list();
        CheckLeveEntity checkpoint = data.getCheckpoint();
        if (null != checkpoint) {
            if (null != question_list && question_list.size() > 0) {
                this.checkpoint = checkpoint;
                questions.clear();
                questions.addAll(question_list);
                questionCount = question_list.size();
                questionIndex = 0;
                showQuestion(question_list.get(questionIndex));
                // Removing before posting ensures only one timer loop runs.
                handler.removeCallbacks(timerRunnable);
                handler.post(timerRunnable);
            }
        }
    }


    private void showQuestion(QuestionLeveEntity questionLeveEntity) {
        if (null != checkpoint) {
            // Tip 0 plays in memorise mode and tip 1 in answer mode, so answer mode needs at least
            // two tips; the caption always comes from tip 0.
            audioUrl = checkpoint.getTips_audio().get(0).getAudio();
            audioTxt.setText(checkpoint.getTips_audio().get(0).getText());
            if (showingAnswer) {
                audioUrl = checkpoint.getTips_audio().get(1).getAudio();
            }
            AudioPlayer.play(audioUrl);
        }
        // A null list leaves the previous question's contents in place rather than clearing it.
        if (null != questionLeveEntity.getContent()) {
            LogUtils.debug("====content==" + questionLeveEntity.getContent().size());
            contents.clear();
            contents.addAll(questionLeveEntity.getContent());
        }

        if (null != questionLeveEntity.getOption()) {
            // Option text is set in both phases, so the buttons are ready before answer mode
            // reveals them.
            for (int i = 0; i < questionLeveEntity.getOption().size(); i++) {
                optionTextViews.get(i).setText(questionLeveEntity.getOption().get(i));
            }
            showFirst(optionTextViews, questionLeveEntity.getOption().size());
        }
        if (null != questionLeveEntity.getAnswer()) {
            LogUtils.debug("====answer==" + questionLeveEntity.getAnswer().size());
            answers.clear();
            answers.addAll(questionLeveEntity.getAnswer());
        }

        if (!showingAnswer) {
            LogUtils.debug("====0000==");
            memorising = true;
            optionLayout10.setVisibility(View.GONE);
            optionLayout8.setVisibility(View.VISIBLE);
            // Content text is reset to white here because correct answers later turn a slot's text
            // black.
            for (int i = 0; i < contents.size(); i++) {
                contentTextViews.get(i).setTextColor(context.getResources().getColor(R.color.white));
                contentTextViews.get(i).setText(contents.get(i));
            }
            showFirst(contentTextViews, contents.size());
            // Restarts the ten-second countdown from zero for this question.
            countdownTicks = 0;
            handler.removeCallbacks(countdownRunnable);
            handler.post(countdownRunnable);
        } else {
            LogUtils.debug("====1111==");
            memorising = false;
            // Stops any pending tick so a countdown still running when a tap skips ahead cannot
            // switch phases again.
            handler.removeCallbacks(countdownRunnable);
            optionLayout10.setVisibility(View.VISIBLE);
            optionLayout8.setVisibility(View.GONE);
        }
    }

    private class OptionClickListener implements View.OnClickListener {

        private int optionIndex = 0;

        public OptionClickListener(int index) {
            this.optionIndex = index;
        }

        @Override
        public void onClick(View view) {
            try {
                // memorising is true only while the content is being memorised, so option taps
                // are ignored then, and while a result dialog is up.
                if (memorising || !canAnswer) {
                    return;
                }
                // With no answers, every tap is ignored without showing a dialog.
                if (null != answers && answers.size() > 0) {
                    boolean is_contain = false;
                    String ans_str = "";
                    int index;
                    // Builds the expected sequence string and checks membership in one pass;
                    // answers ["2","0","5"] give "2,0,5," and options 2, 0 and 5 count as
                    // contained.
                    for (String s : answers) {
                        ans_str = ans_str + s + ",";
                        index = StringUtils.toInt(s);
                        if (optionIndex == index) {
                            is_contain = true;
                        }
                    }
                    if (is_contain) {
                        String total_str;
                        String current_str;
                        total_str = ans_str;
                        current_str = selectedAnswers;
                        current_str += optionIndex;
                        // Tapping an option that is already placed does nothing and shows no
                        // dialog.
                        if (!selectedAnswers.contains("" + optionIndex)) {
                            current_str += ",";
                            selectedAnswers = current_str;
                            boolean is_right = false;
                            String[] total_array = total_str.split(",");
                            String[] current_array = selectedAnswers.split(",");
                            LogUtils.debug(total_str + "====total_str==" + selectedAnswers);
                            int currentIndex = 0;
                            // is_right ends holding the comparison for the newest position, and
                            // currentIndex is the last matching position. With answers "2,0,5,"
                            // and selection "2,0,", position 1 matches, so slot 1 is filled.
                            for (int i = 0; i < current_array.length; i++) {
                                is_right = total_array[i].equals(current_array[i]);
                                if (is_right) {
                                    currentIndex = i;
                                }
                            }
                            if (is_right) {
                                //正确
                                contentTextViews.get(currentIndex).setTextColor(context.getResources().getColor(R.color.black));
                                // The slot shows the option's text, and that option's button is
                                // blanked.
                                contentTextViews.get(currentIndex).setText(optionTextViews.get(optionIndex).getText());
                                optionTextViews.get(optionIndex).setText("");
                                // The question is complete once the number of placed options
                                // equals the number of answers.
                                if (current_array.length == answers.size()) {
                                    //回答完成
                                    showAnswerResult(1);
                                }
                            } else {
                                //错误
                                selectedAnswers = "";
                                // Rebuilds the selection without the wrong tap. With answers
                                // "2,0,5," and selection "2,5,", position 1 compares "0" with "5"
                                // and fails, so the selection goes back to "2,".
                                if (current_array.length > 1) {
                                    for (int i = 0; i < current_array.length - 1; i++) {
                                        selectedAnswers = selectedAnswers + current_array[i] + ",";
                                    }
                                }
                                showAnswerResult(0);
                            }
                        }
                    } else {
                        //错误
                        showAnswerResult(0);
                    }
                }
            } catch (Exception e) {
                // Any exception while checking a tap is printed and the tap is dropped.
                e.printStackTrace();
            }
        }
    }

    private void showAnswerResult(int right_or_wrong) {
        // The guard keeps a second tap from opening another dialog or posting a second delayed
        // runnable while one result is pending.
        if (canAnswer) {
            resultType = right_or_wrong;
            canAnswer = false;
            // The dialog stays up for 1500 ms before nextQuestionRunnable dismisses it and acts on
            // resultType.
            handler.postDelayed(nextQuestionRunnable, 1500);
            dialog = CommonDialogFragment.newInstance();
            if (right_or_wrong == 1) {
                //回答正确
                FeedbackSound.playRight();
                dialog.setLayoutId(R.layout.dialog_leve_answer_right);
            } else {
                //回答错误
                FeedbackSound.playWrong();
                dialog.setLayoutId(R.layout.dialog_leve_answer_wrong);
            }
            dialog.setDimAmount(0.7f).setOutCancel(false).setAnimStyle(R.style.DialogAnimation).show(getChildFragmentManager());
        }
    }

    private void showRetryResult(int right_or_wrong) {
        if (canAnswer) {
            resultType = right_or_wrong;
            canAnswer = false;
            handler.postDelayed(dismissRunnable, 1500);
            dialog = CommonDialogFragment.newInstance();
            if (right_or_wrong == 1) {
                //回答正确
                FeedbackSound.playRight();
                dialog.setLayoutId(R.layout.dialog_leve_answer_right);
            } else {
                //回答错误
                FeedbackSound.playWrong();
                dialog.setLayoutId(R.layout.dialog_leve_answer_wrong);
            }
            dialog.setDimAmount(0.7f).setOutCancel(false).setAnimStyle(R.style.DialogAnimation).show(getChildFragmentManager());
        }
    }

    /**
     * questionIndex counts completed questions: that many stars turn yellow, the next one turns
     * grey, and the rest turn white. At questionIndex 2, stars 1 and 2 are yellow, star 3 is grey,
     * and stars 4 and 5 are white; at 0 the row is left unchanged.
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

    private void showFinishPage() {
        // Reached only after the last question has been answered correctly.
        LevelNavigator.openResult(getActivity(), this);
    }
}
