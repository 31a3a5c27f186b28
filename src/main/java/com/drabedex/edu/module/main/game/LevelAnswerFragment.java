/*
 * Runs a two-phase quiz level. Each question first plays one audio clip while a roughly ten-second
 * countdown runs. Then a second clip plays, the content slots are blanked, and the player must tap
 * option views in the answer order to refill those slots. onActivityCreated loads the questions
 * and starts both the elapsed-time ticker and the first question. countdownRunnable switches to
 * the second phase by setting secondRound and calling showQuestion again. Each tap is checked by
 * AnswerOptionListener against answerList and can lead to showResultAndNext, whose dialog
 * advanceRunnable closes 1.5 seconds later, moving to the next question or the result page on a
 * correct answer.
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
import com.drabedex.module.common.glide.GlideImageLoader;
import com.drabedex.module.common.utils.AudioPlayer;
import com.drabedex.module.common.utils.FeedbackSound;
import com.drabedex.module.common.utils.LogUtils;
import com.drabedex.module.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 关卡闯关
 */
public class LevelAnswerFragment extends BaseFragment {
    private LinearLayout soundLayout;
    private LinearLayout contentLayout;
    private ImageView soundImage;
    private TextView audioText;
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
     * Filled by initViews in layout order. An index in contentViews is an answer position, and an
     * index in optionViews is the option index that the entries of answerList refer to.
     */
    private List<TextView> contentViews = new ArrayList<>();
    private List<TextView> optionViews = new ArrayList<>();
    private ImageView btnAudio;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    private TextView timeView;
    private CommonDialogFragment dialog;
    /**
     * Counts seconds since timerRunnable was first posted, one per run; nothing in this class
     * resets it.
     */
    private int elapsedSeconds;
    private LeveAnswerData answerData;
    private List<QuestionLeveEntity> questions = new ArrayList<>();
    private CheckLeveEntity checkpoint = null;
    /**
     * Size of questions; advanceRunnable opens the finish page once questionIndex climbs to this
     * value.
     */
    private int questionCount = 0;

    private int questionIndex = 0;
    /**
     * Clip for the current phase, from content entry 0 or 1; btnAudio replays it, and it does
     * nothing while this is null or empty.
     */
    private String audioUrl = null;
    /**
     * contentTexts mirrors the current question's content list; answerList holds option indices as
     * strings, in the order they must be tapped.
     */
    List<String> contentTexts = new ArrayList<>();
    List<String> answerList = new ArrayList<>();


    /**
     * Correct taps so far for the current question, each option index followed by a comma, e.g.
     * "3,1,"; advanceRunnable clears it before the next question.
     */
    private String selectedText = "";

    /**
     * The data travels as a Serializable argument under "data", which onCreate reads back; an
     * instance built without this factory has no arguments and onCreate fails on them.
     */
    public static LevelAnswerFragment newInstance(LeveAnswerData answerData) {
        LevelAnswerFragment fragment = new LevelAnswerFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", answerData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_game12;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        answerData = (LeveAnswerData) getArguments().getSerializable("data");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending timed callback, since each of them touches views or calls
        // getActivity() and would otherwise run after the fragment is destroyed.
        handler.removeCallbacks(advanceRunnable);
        handler.removeCallbacks(timerRunnable);
        handler.removeCallbacks(countdownRunnable);
        handler.removeCallbacks(dismissRunnable);
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        soundLayout = (LinearLayout) rootView.findViewById(R.id.lin_sound);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.lin_content);
        soundImage = (ImageView) rootView.findViewById(R.id.iv_sound);
        GlideImageLoader.loadImageObject(R.drawable.icon_answer_yinxiang, soundImage);
        audioText = (TextView) rootView.findViewById(R.id.tv_audio_txt);
        // Cleared first so that building the view again does not append duplicate slots after the
        // old ones.
        contentViews.clear();
        contentText1 = (TextView) rootView.findViewById(R.id.tv_content81);
        contentViews.add(contentText1);
        contentText2 = (TextView) rootView.findViewById(R.id.tv_content82);
        contentViews.add(contentText2);
        contentText3 = (TextView) rootView.findViewById(R.id.tv_content83);
        contentViews.add(contentText3);
        contentText4 = (TextView) rootView.findViewById(R.id.tv_content84);
        contentViews.add(contentText4);
        contentText5 = (TextView) rootView.findViewById(R.id.tv_content85);
        contentViews.add(contentText5);
        contentText6 = (TextView) rootView.findViewById(R.id.tv_content86);
        contentViews.add(contentText6);

        optionViews.clear();
        optionText1 = (TextView) rootView.findViewById(R.id.tv_option81);
        optionViews.add(optionText1);
        optionText2 = (TextView) rootView.findViewById(R.id.tv_option82);
        optionViews.add(optionText2);

        optionText3 = (TextView) rootView.findViewById(R.id.tv_option83);
        optionViews.add(optionText3);
        optionText4 = (TextView) rootView.findViewById(R.id.tv_option84);
        optionViews.add(optionText4);

        optionText5 = (TextView) rootView.findViewById(R.id.tv_option85);

        optionViews.add(optionText5);
        optionText6 = (TextView) rootView.findViewById(R.id.tv_option86);
        optionViews.add(optionText6);

        optionText7 = (TextView) rootView.findViewById(R.id.tv_option87);
        optionViews.add(optionText7);
        optionText8 = (TextView) rootView.findViewById(R.id.tv_option88);
        optionViews.add(optionText8);

        optionText9 = (TextView) rootView.findViewById(R.id.tv_option89);
        optionViews.add(optionText9);
        optionText10 = (TextView) rootView.findViewById(R.id.tv_option90);
        optionViews.add(optionText10);

        btnAudio = (ImageView) rootView.findViewById(R.id.iv_btn_audio);
        star1 = (ImageView) rootView.findViewById(R.id.iv_star1);
        star2 = (ImageView) rootView.findViewById(R.id.iv_star2);
        star3 = (ImageView) rootView.findViewById(R.id.iv_star3);
        star4 = (ImageView) rootView.findViewById(R.id.iv_star4);
        star5 = (ImageView) rootView.findViewById(R.id.iv_star5);
        timeView = (TextView) rootView.findViewById(R.id.tv_time);
        btnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first question is shown audioUrl is still null, so the tap is
                // ignored.
                if (!StringUtils.isEmpty(audioUrl)) {
                    AudioPlayer.play(audioUrl);
                }
            }
        });
        // Each listener keeps its fixed index, matching the view's position in optionViews and the
        // numbers stored in answerList.
        optionText1.setOnClickListener(new AnswerOptionListener(0));
        optionText2.setOnClickListener(new AnswerOptionListener(1));
        optionText3.setOnClickListener(new AnswerOptionListener(2));
        optionText4.setOnClickListener(new AnswerOptionListener(3));
        optionText5.setOnClickListener(new AnswerOptionListener(4));
        optionText6.setOnClickListener(new AnswerOptionListener(5));
        optionText7.setOnClickListener(new AnswerOptionListener(6));
        optionText8.setOnClickListener(new AnswerOptionListener(7));
        optionText9.setOnClickListener(new AnswerOptionListener(8));
        optionText10.setOnClickListener(new AnswerOptionListener(9));
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<QuestionLeveEntity> list = answerData.getQuestion_list();
        CheckLeveEntity checkpoint = answerData.getCheckpoint();
        // With no checkpoint or an empty question list, nothing is shown and the elapsed-time
        // ticker never starts.
        if (checkpoint == null) {
            return;
        }
        if (list != null && list.size() > 0) {
            this.checkpoint = checkpoint;
            questions.clear();
            questions.addAll(list);
            questionCount = questions.size();
            questionIndex = 0;
            QuestionLeveEntity entity = questions.get(questionIndex);
            showQuestion(entity);
            // Removing before posting keeps a single one-second timer chain even if this runs
            // again.
            handler.removeCallbacks(timerRunnable);
            handler.post(timerRunnable);
        }
    }

    /**
     * 显示题目
     */
    private void showQuestion(QuestionLeveEntity entity) {
        // Content entry 0 is played in the first phase and entry 1 in the second, so content needs
        // at least two entries by the time the countdown ends.
        if (entity.getContent() != null) {
            LogUtils.debug("====content==" + entity.getContent().size());
            contentTexts.clear();
            contentTexts.addAll(entity.getContent());
            audioUrl = entity.getContent().get(0);
            if (secondRound) {
                audioUrl = entity.getContent().get(1);
            }
            AudioPlayer.play(audioUrl);
        }
        if (entity.getOption() != null) {
            // Option i goes into optionViews[i], so a question may offer at most ten options.
            for (int i = 0; i < entity.getOption().size(); i++) {
                optionViews.get(i).setText(entity.getOption().get(i));
            }
            showFirst(optionViews, entity.getOption().size());
        }
        if (entity.getAnswer() != null) {
            LogUtils.debug("====answer==" + entity.getAnswer().size());
            answerList.clear();
            answerList.addAll(entity.getAnswer());
        }
        // The first phase sets answerEnabled, which blocks taps, shows the sound panel, writes the
        // texts in white into the hidden content panel and restarts the countdown from zero. The
        // second phase stops the countdown and shows the content panel, whose texts
        // countdownRunnable has just blanked.
        if (!secondRound) {
            LogUtils.debug("====0000==");
            answerEnabled = true;
            soundLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            for (int i = 0; i < contentTexts.size(); i++) {
                contentViews.get(i).setTextColor(context.getResources().getColor(R.color.white));
                contentViews.get(i).setText(contentTexts.get(i));
            }
            countdownTicks = 0;
            handler.removeCallbacks(countdownRunnable);
            handler.post(countdownRunnable);
        } else {
            LogUtils.debug("====1111==");
            answerEnabled = false;
            handler.removeCallbacks(countdownRunnable);
            soundLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles a tap on one option, knowing that option's fixed index. It adds correct picks to
     * selectedText, writes each one into its content slot and reports success once all answers are
     * placed, or a wrong result when the order breaks.
     */
    private class AnswerOptionListener implements View.OnClickListener {
        private int optionIndex = 0;

        public AnswerOptionListener(int optionIndex) {
            this.optionIndex = optionIndex;
        }

        @Override
        public void onClick(View v) {
            try {
                // Taps count only while answerEnabled is false, which showQuestion sets in the
                // second round, and no result dialog is up. During the memorising phase every tap
                // is ignored.
                if (answerEnabled || !canAnswer) {
                    return;
                }
                // answerStr joins all answers with a trailing comma. type becomes 1 when the
                // tapped index equals any answer, and a tap that matches no answer leaves type at
                // 0, so it shows no dialog and changes nothing.
                String answerStr = "";
                int type = 0;
                if (answerList != null && answerList.size() > 0) {
                    for (String s : answerList) {
                        answerStr = answerStr + s + ",";
                        int answerIndex = StringUtils.toInt(s);
                        if (this.optionIndex == answerIndex) {
                            type = 1;
                        }
                    }
                    if (type != 0) {
                        String str = this.optionIndex + "";
                        //拼接答案
                        selectedText = selectedText + str + ",";
                        // split drops the trailing empty piece, so "3,1," gives two entries.
                        String[] str_arr = answerStr.split(",");
                        String[] total_arr = selectedText.split(",");
                        LogUtils.debug(answerStr + "====total_str==" + selectedText);
                        // type1 keeps only the last comparison, so success depends on the newest
                        // pick sitting at its expected position, and pos then equals the last
                        // index. Example with answers 3,1: tapping 3 gives total [3] against
                        // [3,1], so it matches and slot 0 gets option 3's text. Tapping 1 next
                        // gives [3,1], which matches, fills slot 1 and, because 2 equals the
                        // answer count, reports success.
                        int pos = 0;
                        boolean type1 = false;
                        for (int i = 0; i < total_arr.length; i++) {
                            type1 = str_arr[i].equals(total_arr[i]);
                            if (type1) {
                                pos = i;
                            }
                        }
                        if (type1) {
                            //拼接成功
                            contentViews.get(pos).setTextColor(context.getResources().getColor(R.color.black));
                            contentViews.get(pos).setText(optionViews.get(optionIndex).getText());
                            if (total_arr.length == answerList.size()) {
                                showResultAndNext(1);
                            }
                        } else {
                            //拼接错误，去掉最后一次选择
                            selectedText = "";
                            // Rebuilds selectedText without its last entry, e.g. "3,2," becomes
                            // "3,", while a single entry leaves "". With resultType 0,
                            // advanceRunnable then only closes the dialog, so the player retries
                            // the same question.
                            if (total_arr.length > 1) {
                                for (int j = 0; j < total_arr.length - 1; j++) {
                                    selectedText = selectedText + total_arr[j] + ",";
                                }
                            }
                            showResultAndNext(0);

                        }
                    }
                } else {
                    // An empty or missing answer list makes every counted tap a wrong answer.
                    showResultAndNext(0);
                }
            } catch (Exception e) {
                // Any exception from parsing or indexing is printed and the tap is dropped.
                e.printStackTrace();
            }
        }
    }

    /**
     * False while a result dialog is up and set back by the runnable that closes it. Both result
     * methods return early while it is false, so repeated taps produce only one dialog.
     */
    private boolean canAnswer = true;

    /**
     * 1 for a correct result and 0 for a wrong one, read later by whichever runnable closes the
     * dialog.
     */
    private int resultType = 0;
    /**
     * Closes the dialog unless the activity is finishing, re-enables taps and refreshes the stars
     * on a correct result, but stays on the current question.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            canAnswer = true;
            if (!getActivity().isFinishing()) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            //答案正确时刷新星级
            if (resultType == 1) {
                updateStars();
            }
        }
    };

    /**
     * Shows the same right or wrong dialog as showResultAndNext, but schedules dismissRunnable, so
     * the question does not change afterwards.
     */
    private void showResultOnly(int type) {
        if (canAnswer) {
            resultType = type;
            canAnswer = false;
            handler.postDelayed(dismissRunnable, 1500);
            //显示答案结果
            dialog = CommonDialogFragment.newInstance();
            if (type == 1) {
                FeedbackSound.playRight();
                dialog.setLayoutId(R.layout.dialog_leve_answer_right);
            } else {
                FeedbackSound.playWrong();
                dialog.setLayoutId(R.layout.dialog_leve_answer_wrong);
            }
            dialog.setDimAmount(0.7f).setOutCancel(false).setAnimStyle(R.style.DialogAnimation).show(getChildFragmentManager());

        }
    }

    /**
     * secondRound picks which clip plays and which panel shows; countdownRunnable sets it and
     * advanceRunnable clears it. answerEnabled is true only in the first phase, while taps are
     * ignored.
     */
    private boolean secondRound = false;
    private boolean answerEnabled = true;
    private int countdownTicks = 0;
    //记忆阶段计时，10秒后隐藏内容进入作答阶段
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.debug("====count_click==" + countdownTicks);
            if (countdownTicks == 10) {
                countdownTicks = 0;
                secondRound = true;
                handler.removeCallbacks(countdownRunnable);
                for (TextView v : contentViews) {
                    v.setText("");
                    v.setBackgroundResource(R.drawable.bg_answer_leve_content8_txt2);
                }
                QuestionLeveEntity entity = questions.get(questionIndex);
                showQuestion(entity);
            } else {
                handler.postDelayed(countdownRunnable, 1000);
                countdownTicks = countdownTicks + 1;
            }
        }
    };

    /**
     * Closes the result dialog and re-enables taps. After a correct answer it moves to the next
     * question, back in the first phase with fresh backgrounds and an empty selection, or opens
     * the finish page after the last question.
     */
    private Runnable advanceRunnable = new Runnable() {
        @Override
        public void run() {
            canAnswer = true;
            if (!getActivity().isFinishing()) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            //说明答案正确，消失的时候需要切换到下一题
            if (resultType == 1) {
                ++questionIndex;
                if (questionIndex == questionCount) {
                    showFinishPage();
                } else {
                    countdownTicks = 0;
                    handler.removeCallbacks(countdownRunnable);
                    secondRound = false;
                    for (TextView v : contentViews) {
                        v.setBackgroundResource(R.drawable.bg_answer_leve_content8_txt);
                    }
                    selectedText = "";
                    QuestionLeveEntity entity = questions.get(questionIndex);
                    showQuestion(entity);
                }
                // Runs after either branch, so the stars also change after the finish page has
                // been opened.
                updateStars();
            }
        }
    };

    /**
     * Shows the right or wrong dialog with its feedback sound and schedules advanceRunnable for
     * 1.5 seconds later; while canAnswer is false the call does nothing.
     */
    private void showResultAndNext(int type) {
        if (canAnswer) {
            resultType = type;
            canAnswer = false;
            handler.postDelayed(advanceRunnable, 1500);

            //显示答案结果
            dialog = CommonDialogFragment.newInstance();
            if (type == 1) {
                FeedbackSound.playRight();
                dialog.setLayoutId(R.layout.dialog_leve_answer_right);
            } else {
                FeedbackSound.playWrong();
                dialog.setLayoutId(R.layout.dialog_leve_answer_wrong);
            }
            dialog.setDimAmount(0.7f).setOutCancel(false).setAnimStyle(R.style.DialogAnimation).show(getChildFragmentManager());
        }
    }

    /**
     * questionIndex equals the number of questions answered so far. For n from 1 to 4, the first n
     * stars turn yellow, star n+1 grey and the rest white; at 5 all five are yellow, and any other
     * value leaves the stars as they are.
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

    /**
     * 显示完成页面
     */
    private void showFinishPage() {
        // Hands the activity and this fragment to LevelNavigator.openResult.
        LevelNavigator.openResult(getActivity(), this);
    }


    /**
     * Message 100 shows elapsedSeconds on timeView, converted to milliseconds for
     * StringUtils.formatTime, e.g. 65 seconds passes 65000.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                timeView.setText(StringUtils.formatTime(elapsedSeconds * 1000));
            }
        }


    };
    /**
     * Reschedules itself first, then adds a second and asks the handler to redraw the time; the
     * chain started in onActivityCreated stops only in onDestroy.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(timerRunnable, 1000);
            ++elapsedSeconds;
            handler.sendEmptyMessage(100);
        }
    };


}
