/*
 * Runs a memory game in which the cells named in a question's content light up one at a time, then
 * the grid is blanked and the player must tap the answer cells in the listed order. Question data
 * arrives as a serialized argument read in onCreate. onActivityCreated shows the first question
 * and starts a one-second timer. showQuestion runs twice per question: once for the reveal, then
 * again with secondRound set for answering. Every delayed step goes through one Handler whose
 * runnables share the index and flag fields, and onDestroy removes them all. After the last
 * question is answered the result page opens.
 */
package com.drabedex.edu.module.main.game;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class LevelAnswerFragment3 extends BaseFragment {
    private FrameLayout contentLayout;
    private LinearLayout optionLayout;
    private LinearLayout optionLayout2;
    /**
     * The nine grid cells; contentImage1 is cell 1 and contentImage9 is cell 9 in the 1-based
     * numbers used by the question data.
     */
    private ImageView contentImage1, contentImage2, contentImage3, contentImage4, contentImage5, contentImage6, contentImage7, contentImage8, contentImage9;
    private ImageView audioButton;
    /**
     * Filled in initViews in cell order, so list index equals the 0-based cell position used by
     * OptionClickListener and by the reveal step.
     */
    private List<ImageView> contentImages = new ArrayList<>();
    private List<QuestionLeveEntity> questions = new ArrayList<>();
    private CheckLeveEntity checkpoint = null;
    private TextView timeView, audioText, audioText2;
    /**
     * questionCount is fixed when data loads; questionIndex counts the questions already
     * completed, so it also drives the star row; elapsedSeconds only grows, once per timer tick.
     */
    private int questionCount = 0, elapsedSeconds, questionIndex = 0;
    private String audioUrl = null;
    /**
     * 1-based cell numbers, held as strings, for the current question's reveal sequence and its
     * expected tap order.
     */
    List<String> contentTexts = new ArrayList<>();
    List<String> answerTexts = new ArrayList<>();
    /**
     * Comma-terminated list of the 1-based cells already tapped correctly for this question, e.g.
     * "3,7,".
     */
    private String selectedText = "";
    /**
     * False while a result dialog is showing, so a second tap cannot post another result until the
     * dismiss task clears it.
     */
    private boolean answerable = true;
    /**
     * 1 for a right answer and 0 for a wrong one; the dismiss tasks read it after the dialog delay
     * to decide whether to advance or update stars.
     */
    private int resultType = 0;
    private CommonDialogFragment dialog;

    private LeveAnswerData answerData;

    /**
     * Packs the level data under the "data" key that onCreate reads back, so the fragment can be
     * rebuilt by the system with the same arguments.
     */
    public static LevelAnswerFragment3 newInstance(LeveAnswerData answerData) {
        LevelAnswerFragment3 fragment = new LevelAnswerFragment3();
        Bundle args = new Bundle();
        args.putSerializable("data", answerData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_game8;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by newInstance; with any other construction the arguments
        // bundle may be absent and this line throws.
        answerData = (LeveAnswerData) getArguments().getSerializable("data");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops every pending runnable so none touches views or the activity after the fragment is
        // gone; the timer in particular reposts itself forever otherwise.
        handler.removeCallbacks(nextQuestionTask);
        handler.removeCallbacks(timerTask);
        handler.removeCallbacks(showContentTask);
        handler.removeCallbacks(dismissDialogTask);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        //====初始化view====
        contentLayout = (FrameLayout) rootView.findViewById(R.id.fl_content);
        optionLayout2 = (LinearLayout) rootView.findViewById(R.id.layout_option9_txt2);
        optionLayout = (LinearLayout) rootView.findViewById(R.id.layout_option9_txt);
        audioText = (TextView) rootView.findViewById(R.id.tv_audio_txt);
        audioText2 = (TextView) rootView.findViewById(R.id.tv_audio_txt2);
        // Cleared first so that running initViews again for a new view does not append a second
        // set of cells and shift positions.
        contentImages.clear();
        contentImage1 = (ImageView) rootView.findViewById(R.id.iv_content91);
        contentImages.add(contentImage1);
        contentImage2 = (ImageView) rootView.findViewById(R.id.iv_content92);
        contentImages.add(contentImage2);
        contentImage3 = (ImageView) rootView.findViewById(R.id.iv_content93);
        contentImages.add(contentImage3);
        contentImage4 = (ImageView) rootView.findViewById(R.id.iv_content94);
        contentImages.add(contentImage4);
        contentImage5 = (ImageView) rootView.findViewById(R.id.iv_content95);
        contentImages.add(contentImage5);
        contentImage6 = (ImageView) rootView.findViewById(R.id.iv_content96);
        contentImages.add(contentImage6);
        contentImage7 = (ImageView) rootView.findViewById(R.id.iv_content97);
        contentImages.add(contentImage7);
        contentImage8 = (ImageView) rootView.findViewById(R.id.iv_content98);
        contentImages.add(contentImage8);
        contentImage9 = (ImageView) rootView.findViewById(R.id.iv_content99);
        contentImages.add(contentImage9);
        audioButton = (ImageView) rootView.findViewById(R.id.iv_btn_audio);
        star1 = (ImageView) rootView.findViewById(R.id.iv_star1);
        star2 = (ImageView) rootView.findViewById(R.id.iv_star2);
        star3 = (ImageView) rootView.findViewById(R.id.iv_star3);
        star4 = (ImageView) rootView.findViewById(R.id.iv_star4);
        star5 = (ImageView) rootView.findViewById(R.id.iv_star5);
        timeView = (TextView) rootView.findViewById(R.id.tv_time);
        //====点击事件====
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replays whichever tip audio showQuestion stored last: the first tip during the
                // reveal and the second tip during answering.
                if (!StringUtils.isEmpty(audioUrl)) {
                    AudioPlayer.play(audioUrl);
                }
            }
        });
        contentImage1.setOnClickListener(new OptionClickListener(0));
        contentImage2.setOnClickListener(new OptionClickListener(1));
        contentImage3.setOnClickListener(new OptionClickListener(2));
        contentImage4.setOnClickListener(new OptionClickListener(3));
        contentImage5.setOnClickListener(new OptionClickListener(4));
        contentImage6.setOnClickListener(new OptionClickListener(5));
        contentImage7.setOnClickListener(new OptionClickListener(6));
        contentImage8.setOnClickListener(new OptionClickListener(7));
        contentImage9.setOnClickListener(new OptionClickListener(8));
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap on the content area during the reveal (clickable is true) skips the
                // remaining animation and jumps straight to the answering round, doing what
                // showContentTask does when it runs out of cells.
                if (clickable) {
                    clickable = false;
                    contentIndex = 0;
                    // The pending reveal step must be removed, or it would fire later and re-enter
                    // the answering round a second time.
                    handler.removeCallbacks(showContentTask);
                    secondRound = true;
                    resetContentImages();
                    QuestionLeveEntity questionEntity = questions.get(questionIndex);
                    showQuestion(questionEntity);
                }
            }
        });
        optionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same skip as the content-area tap, but triggered from the option bar shown
                // during the reveal.
                if (clickable) {
                    clickable = false;
                    contentIndex = 0;
                    handler.removeCallbacks(showContentTask);
                    secondRound = true;
                    resetContentImages();
                    QuestionLeveEntity questionEntity = questions.get(questionIndex);
                    showQuestion(questionEntity);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //====加载数据====
        List<QuestionLeveEntity> question_list = answerData.getQuestion_list();
        CheckLeveEntity checkpointEntity = answerData.getCheckpoint();
        // A level is started only when it has a checkpoint and at least one question; otherwise
        // nothing is shown and the timer never starts.
        if (checkpointEntity != null && question_list != null && question_list.size() > 0) {
            this.checkpoint = checkpointEntity;
            questions.clear();
            questions.addAll(question_list);
            questionCount = question_list.size();
            questionIndex = 0;
            QuestionLeveEntity questionEntity = question_list.get(questionIndex);
            showQuestion(questionEntity);
            //====开启计时====
            handler.removeCallbacks(timerTask);
            handler.post(timerTask);
        }
    }

    private void showQuestion(QuestionLeveEntity questionEntity) {
        if (checkpoint != null) {
            // Expects at least one tip audio entry; the first is used for the reveal, and the
            // answering round also needs a second entry.
            audioUrl = checkpoint.getTips_audio().get(0).getAudio();
            audioText.setText(checkpoint.getTips_audio().get(0).getText());
            // In the answering round the second tip replaces the audio that is played and fills
            // the second caption, while the first caption keeps its text.
            if (secondRound) {
                audioUrl = checkpoint.getTips_audio().get(1).getAudio();
                audioText2.setText(checkpoint.getTips_audio().get(1).getText());
            }
            AudioPlayer.play(audioUrl);
        }

        // A null list leaves the previous question's values in place instead of clearing them.
        if (questionEntity.getContent() != null) {
            LogUtils.debug("====content==" + questionEntity.getContent().size());
            contentTexts.clear();
            contentTexts.addAll(questionEntity.getContent());
        }
        if (questionEntity.getAnswer() != null) {
            answerTexts.clear();
            answerTexts.addAll(questionEntity.getAnswer());
            LogUtils.debug("====answer==" + questionEntity.getAnswer().size());
        }
        // The first pass enables skipping and starts the timed reveal; the second pass sets
        // clickable to false, which is the state OptionClickListener needs in order to accept cell
        // taps.
        if (!secondRound) {
            LogUtils.debug("====0000==");
            clickable = true;
            optionLayout2.setVisibility(View.GONE);
            optionLayout.setVisibility(View.VISIBLE);
            startContentAnimation();
        } else {
            LogUtils.debug("====1111==");
            clickable = false;
            optionLayout2.setVisibility(View.VISIBLE);
            optionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a tap on one grid cell; position is 0-based, while answers and selectedText use
     * 1-based cell numbers.
     */
    private class OptionClickListener implements View.OnClickListener {
        private int position = 0;

        public OptionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            try {
                // Cells accept answers only in the second round, after the reveal, and not while a
                // result dialog is up.
                if (clickable || !answerable) {
                    return;
                }

                // An empty answer list makes every tap do nothing.
                if (answerTexts != null && answerTexts.size() > 0) {
                    String answer_str = "";
                    boolean matched = false;
                    for (String str : answerTexts) {
                        // Rebuilds the expected order as "a,b,c," so it can be split the same way
                        // as selectedText.
                        answer_str += str + ",";
                        // Converts the 1-based answer number to a 0-based position; for example
                        // answer "7" matches the cell at position 6.
                        int index = StringUtils.toInt(str) - 1;
                        if (position == index) {
                            matched = true;
                        }
                    }

                    if (matched) {
                        String positionstr = (position + 1) + "";
                        // A cell already in the list returns silently, so tapping it again neither
                        // scores nor penalises.
                        if (!selectedText.contains(positionstr)) {
                            selectedText += positionstr + ",";
                        } else {
                            return;
                        }
                        String total_str = answer_str;
                        String[] total_strs = total_str.split(",");
                        String[] answer_strs = selectedText.split(",");
                        LogUtils.debug(total_str + "====total_str==" + selectedText);

                        // After the loop, inOrder holds only the comparison at the last index.
                        // Example: answers 3,7,1 and selections "3,7," compare "7" with "7", which
                        // gives true.
                        boolean inOrder = false;
                        for (int i = 0; i < answer_strs.length; i++) {
                            inOrder = total_strs[i].equals(answer_strs[i]);
                        }
                        if (inOrder) {
                            ImageView answerImageView = contentImages.get(position);
                            answerImageView.clearAnimation();
                            answerImageView.setVisibility(View.VISIBLE);
                            answerImageView.setAlpha(1f);
                            answerImageView.setImageResource(R.drawable.icon_answer_niu);
                            // When the number of selections equals the number of answers, the
                            // question is finished and the next-question path runs; otherwise the
                            // dialog just closes and answering continues.
                            if (answer_strs.length == answerTexts.size()) {
                                showResultThenNext(1);
                            } else {
                                showResultThenRefresh(1);
                            }
                        } else {
                            // 顺序错误时去掉最后一次选择
                            selectedText = "";
                            // Example: with selections "3,1," the list becomes "3," again, so the
                            // player can retry the second pick after the wrong dialog closes.
                            if (answer_strs.length > 1) {
                                for (int i = 0; i < answer_strs.length - 1; i++) {
                                    selectedText += answer_strs[i] + ",";
                                }
                            }
                            showResultThenNext(0);
                        }
                    } else {
                        // A tap on a cell that is not an answer shows the wrong dialog; with
                        // resultType 0 the next-question task only re-enables answering and stays
                        // on the same question.
                        showResultThenNext(0);
                    }
                }
            } catch (Exception e) {
                // Any exception thrown while checking, such as an answer number outside the nine
                // cells, is printed and the tap is ignored.
                e.printStackTrace();
            }
        }
    }

    /**
     * The next entry of contentTexts to reveal; it is reset to 0 whenever the reveal ends or is
     * skipped.
     */
    private int contentIndex = 0;
    private Runnable showContentTask = new Runnable() {
        @Override
        public void run() {
            // Reaching the end of the list ends the reveal. With content "2","5": cell 2 appears
            // at once, cell 5 after 4 s, and the answering round begins 4 s later; an empty list
            // switches at once.
            if (contentIndex == contentTexts.size()) {
                handler.removeCallbacks(showContentTask);
                contentIndex = 0;
                secondRound = true;
                // Clears every drawable and makes all nine cells visible, so blank cells are shown
                // and can be tapped in the answering round.
                resetContentImages();
                QuestionLeveEntity questionEntity = questions.get(questionIndex);
                showQuestion(questionEntity);
            } else {
                int index = StringUtils.toInt(contentTexts.get(contentIndex));
                // Content numbers are 1-based; a value outside 1 to 9 makes get throw here.
                ImageView imageView = contentImages.get(index - 1);
                imageView.setVisibility(View.VISIBLE);
                imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_anim));
                handler.postDelayed(showContentTask, 4000);
                contentIndex++;
            }
        }
    };
    private boolean secondRound = false;

    private void startContentAnimation() {
        // Removed before posting so that restarting never leaves two reveal chains running at
        // once.
        handler.removeCallbacks(showContentTask);
        handler.post(showContentTask);
    }

    private boolean clickable = true;

    /**
     * Runs 1.5 s after a dialog posted by showResultThenNext; only a right result (resultType 1)
     * advances the question.
     */
    private Runnable nextQuestionTask = new Runnable() {
        @Override
        public void run() {
            answerable = true;
            if (!getActivity().isFinishing() && dialog != null) {
                dialog.dismiss();
            }
            if (resultType == 1) {
                questionIndex++;
                // Equal to the count means the last question is complete, so the result page opens
                // instead of a new question.
                if (questionIndex == questionCount) {
                    //==跳转最后结束页面==
                    openResultPage();
                } else {
                    contentIndex = 0;
                    handler.removeCallbacks(showContentTask);
                    secondRound = false;
                    // Hides all cells and restores the answer icon that resetContentImages
                    // cleared, so the next reveal shows that icon in the listed cells.
                    for (ImageView imageView : contentImages) {
                        imageView.clearAnimation();
                        imageView.setVisibility(View.GONE);
                        imageView.setImageResource(R.drawable.icon_answer_niu);
                    }
                    selectedText = "";
                    QuestionLeveEntity questionEntity = questions.get(questionIndex);
                    showQuestion(questionEntity);
                }
                updateStarRating();
            }
        }
    };
    /**
     * Message 100, sent by timerTask, redraws the clock from elapsedSeconds converted to
     * milliseconds.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    //====刷新计时显示====
                    timeView.setText(StringUtils.formatTime(elapsedSeconds * 1000));
                    break;
            }
        }
    };
    /**
     * Runs 1.5 s after a dialog posted by showResultThenRefresh. It keeps the current question and
     * its selections, and only re-enables answering.
     */
    private Runnable dismissDialogTask = new Runnable() {
        @Override
        public void run() {
            answerable = true;
            if (!getActivity().isFinishing() && dialog != null) {
                dialog.dismiss();
            }
            if (resultType == 1) {
                updateStarRating();
            }
        }
    };

    /**
     * 显示结果并跳转下一题
     * 结果type：0错误，1正确
     */
    private void showResultThenNext(int type) {
        // Ignored while another result is pending, so only the first result counts until the
        // dismiss task resets answerable.
        if (answerable) {
            resultType = type;
            answerable = false;
            handler.postDelayed(nextQuestionTask, 1500);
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
     * Same dialog flow as showResultThenNext but schedules dismissDialogTask, which stays on the
     * current question; it is used after a correct pick that is not the last answer.
     */
    private void showResultThenRefresh(int type) {
        if (answerable) {
            resultType = type;
            answerable = false;
            handler.postDelayed(dismissDialogTask, 1500);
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

    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before counting, so the clock keeps ticking every second until
            // onDestroy removes it.
            handler.postDelayed(timerTask, 1000);
            elapsedSeconds++;
            handler.sendEmptyMessage(100);
        }
    };

    private void resetContentImages() {
        contentImage1.setImageDrawable(null);
        contentImage1.setVisibility(View.VISIBLE);
        contentImage2.setImageDrawable(null);
        contentImage2.setVisibility(View.VISIBLE);
        contentImage3.setImageDrawable(null);
        contentImage3.setVisibility(View.VISIBLE);
        contentImage4.setImageDrawable(null);
        contentImage4.setVisibility(View.VISIBLE);
        contentImage5.setImageDrawable(null);
        contentImage5.setVisibility(View.VISIBLE);
        contentImage6.setImageDrawable(null);
        contentImage6.setVisibility(View.VISIBLE);
        contentImage7.setImageDrawable(null);
        contentImage7.setVisibility(View.VISIBLE);
        contentImage8.setImageDrawable(null);
        contentImage8.setVisibility(View.VISIBLE);
        contentImage9.setImageDrawable(null);
        contentImage9.setVisibility(View.VISIBLE);
    }

    private ImageView star1, star2, star3, star4, star5;

    /**
     * Lights one yellow star per completed question, shows the next star grey and the rest white.
     * Example: questionIndex 2 gives stars 1–2 yellow, 3 grey, 4–5 white. Values other than 1 to 5
     * leave the stars unchanged.
     */
    private void updateStarRating() {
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

    private void openResultPage() {
        // Passes both the activity and this fragment to the navigator.
        LevelNavigator.openResult(getActivity(), this);
    }
}
