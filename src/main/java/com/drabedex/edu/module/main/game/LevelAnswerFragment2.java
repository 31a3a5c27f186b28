/*
 * Runs a memorise-then-order word game. Each question first shows its words in up to ten slots; a
 * tap on the word area, or about ten idle seconds, blanks them and shows up to ten option buttons,
 * which the player must tap in the order the answer lists. One Handler drives a one-second elapsed
 * clock, the idle countdown and a 1.5-second delay after each result dialog. showQuestion runs
 * twice per question, first with showingAnswer false and then true, and the flags memorising,
 * showingAnswer and canAnswer decide which taps count. A fully correct order advances
 * questionIndex and lights stars; after the last question the result page opens.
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

public class LevelAnswerFragment2 extends BaseFragment {
    //拿到试题的参数
    private LeveAnswerData answerData;
    private FrameLayout contentLayout;
    private LinearLayout option10Layout,option8Layout;
    private TextView audioTipText;
    //答案
    private List<TextView> contentTexts = new ArrayList<>();
    /**
     * Ten word slots in layout order; slot i shows the i-th content word while memorising, and
     * later the option placed at answer position i.
     */
    private TextView content81Text, content82Text, content83Text, content84Text, content85Text, content86Text, content87Text, content88Text, content89Text, content90Text;

    //选项
    private List<TextView> optionTexts = new ArrayList<>();
    /**
     * Ten option buttons; button i reports index i to its listener, and that index is compared
     * with the answer's index strings.
     */
    private TextView option81Text, option82Text, option83Text, option84Text, option85Text, option86Text, option87Text, option88Text, option89Text, option90Text;
    private ImageView audioButton, star1, star2, star3, star4, star5;
    private TextView timeText;
    //dialog工具
    private CommonDialogFragment answerDialog;

    //试题列表
    private List<QuestionLeveEntity> questions = new ArrayList<>();
    /**
     * Kept only when onActivityCreated finds questions; showQuestion reads its tip audio, entry 0
     * while memorising and entry 1 once the words are hidden, so by then it needs at least two
     * entries.
     */
    private CheckLeveEntity checkpoint = null;
    //题目数
    private int questionCount = 0;
    //当前题目的序号
    private int questionIndex = 0;
    //当前提示音地址
    private String audioUrl = null;
    /**
     * Words of the current question, drawn on contentTexts during memorising; the second
     * showQuestion call copies them again but does not redraw them.
     */
    List<String> contentWords = new ArrayList<>();
    /**
     * Option indices, as strings, in the order they must be tapped; each is parsed and compared
     * with the tapped button's index.
     */
    List<String> answerWords = new ArrayList<>();
    //已点选的顺序
    private String selectedSequence = "";
    //是否可以响应点按事件
    private boolean canAnswer = true;
    //点选的结果，1为对，0为错
    private int resultType = 0;

    /**
     * Stores the data in the argument bundle under the key that onCreate reads back.
     */
    public static LevelAnswerFragment2 newInstance(LeveAnswerData data) {
        LevelAnswerFragment2 fragment = new LevelAnswerFragment2();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_game13;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onActivityCreated reads answerData without a null check, so the fragment must be built
        // through newInstance.
        answerData = (LeveAnswerData) getArguments().getSerializable("data");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every runnable the handler repeats or delays, so none runs after the fragment is
        // gone; the timer would otherwise repost itself every second.
        handler.removeCallbacks(nextQuestionRunnable);
        handler.removeCallbacks(timerRunnable);
        handler.removeCallbacks(idleTimeoutRunnable);
        handler.removeCallbacks(refreshStarsRunnable);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        contentLayout = rootView.findViewById(R.id.fl_content);
        option10Layout = rootView.findViewById(R.id.layout_option10_txt2);
        option8Layout = rootView.findViewById(R.id.layout_option8_txt);
        audioTipText = rootView.findViewById(R.id.tv_audio_txt);
        //答案
        contentTexts.clear();
        content81Text = rootView.findViewById(R.id.tv_content81);
        contentTexts.add(content81Text);
        content82Text = rootView.findViewById(R.id.tv_content82);
        contentTexts.add(content82Text);
        content83Text = rootView.findViewById(R.id.tv_content83);
        contentTexts.add(content83Text);
        content84Text = rootView.findViewById(R.id.tv_content84);
        contentTexts.add(content84Text);
        content85Text = rootView.findViewById(R.id.tv_content85);
        contentTexts.add(content85Text);
        content86Text = rootView.findViewById(R.id.tv_content86);
        contentTexts.add(content86Text);
        content87Text = rootView.findViewById(R.id.tv_content87);
        contentTexts.add(content87Text);
        content88Text = rootView.findViewById(R.id.tv_content88);
        contentTexts.add(content88Text);
        content89Text = rootView.findViewById(R.id.tv_content89);
        contentTexts.add(content89Text);
        content90Text = rootView.findViewById(R.id.tv_content90);
        contentTexts.add(content90Text);

        //选项
        optionTexts.clear();
        option81Text = rootView.findViewById(R.id.tv_option81);
        optionTexts.add(option81Text);
        option82Text = rootView.findViewById(R.id.tv_option82);
        optionTexts.add(option82Text);
        option83Text = rootView.findViewById(R.id.tv_option83);
        optionTexts.add(option83Text);
        option84Text = rootView.findViewById(R.id.tv_option84);
        optionTexts.add(option84Text);
        option85Text = rootView.findViewById(R.id.tv_option85);
        optionTexts.add(option85Text);
        option86Text = rootView.findViewById(R.id.tv_option86);
        optionTexts.add(option86Text);
        option87Text = rootView.findViewById(R.id.tv_option87);
        optionTexts.add(option87Text);
        option88Text = rootView.findViewById(R.id.tv_option88);
        optionTexts.add(option88Text);
        option89Text = rootView.findViewById(R.id.tv_option89);
        optionTexts.add(option89Text);
        option90Text = rootView.findViewById(R.id.tv_option90);
        optionTexts.add(option90Text);

        audioButton = rootView.findViewById(R.id.iv_btn_audio);
        star1 = rootView.findViewById(R.id.iv_star1);
        star2 = rootView.findViewById(R.id.iv_star2);
        star3 = rootView.findViewById(R.id.iv_star3);
        star4 = rootView.findViewById(R.id.iv_star4);
        star5 = rootView.findViewById(R.id.iv_star5);
        timeText = rootView.findViewById(R.id.tv_time);
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(audioUrl)) {
                    AudioPlayer.play(audioUrl);
                }
            }
        });
        // Each listener gets its button's position, which is the value the answer list names.
        option81Text.setOnClickListener(new OptionClickListener(0));
        option82Text.setOnClickListener(new OptionClickListener(1));
        option83Text.setOnClickListener(new OptionClickListener(2));
        option84Text.setOnClickListener(new OptionClickListener(3));
        option85Text.setOnClickListener(new OptionClickListener(4));
        option86Text.setOnClickListener(new OptionClickListener(5));
        option87Text.setOnClickListener(new OptionClickListener(6));
        option88Text.setOnClickListener(new OptionClickListener(7));
        option89Text.setOnClickListener(new OptionClickListener(8));
        option90Text.setOnClickListener(new OptionClickListener(9));

        // Tapping the word area while memorising skips the rest of the idle wait and hides the
        // words at once; outside memorising the tap does nothing.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!memorising) {
                    return;
                }
                memorising = false;
                idleSeconds=0;
                handler.removeCallbacks(idleTimeoutRunnable);

                // Set before showQuestion so it takes the option branch and plays the second tip
                // audio.
                showingAnswer = true;
                for (TextView textView : contentTexts) {
                    textView.setText("");
                    textView.setBackgroundResource(R.drawable.bg_answer_leve_content8_txt2);
                }

                QuestionLeveEntity entity = questions.get(questionIndex);
                showQuestion(entity);

            }
        });
        // Same early reveal as the word-area tap, for taps on the word panel itself.
        option8Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!memorising) {
                    return;
                }
                memorising = false;

                idleSeconds=0;
                handler.removeCallbacks(idleTimeoutRunnable);


                showingAnswer = true;
                for (TextView textView : contentTexts) {
                    textView.setText("");
                    textView.setBackgroundResource(R.drawable.bg_answer_leve_content8_txt2);
                }

                QuestionLeveEntity entity = questions.get(questionIndex);
                showQuestion(entity);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //赋值试题
        List<QuestionLeveEntity> question_list = answerData.getQuestion_list();
        CheckLeveEntity checkpoint = answerData.getCheckpoint();
        // With no checkpoint or an empty list, nothing is shown and the clock never starts.
        if (checkpoint != null && question_list != null && question_list.size() > 0) {
            this.checkpoint = checkpoint;
            questions.clear();
            questions.addAll(question_list);
            questionCount = question_list.size();
            questionIndex = 0;
            showQuestion(question_list.get(questionIndex));

            handler.removeCallbacks(timerRunnable);
            // Starts the elapsed clock, which runs until onDestroy and is not reset between
            // questions.
            handler.post(timerRunnable);
        }
    }

    //是否等待超时,是否展示了答案
    private boolean showingAnswer = false;
    private boolean memorising = true;
    private int idleSeconds = 0;
    /**
     * Counts idle seconds by reposting itself. Posted at zero, it moves 0 to 1 at once, then 1 to
     * 2 a second later, and so on; it sees 10 about ten seconds after the first post and reveals
     * the options the same way the tap handlers do.
     */
    private Runnable idleTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            //限制10秒内没有点按事件,则展示答案
            LogUtils.debug("====count_click==" + idleSeconds);
            if (idleSeconds == 10) {
                idleSeconds = 0;
                showingAnswer = true;
                handler.removeCallbacks(idleTimeoutRunnable);

                for (TextView textView : contentTexts) {
                    textView.setText("");
                    textView.setBackgroundResource(R.drawable.bg_answer_leve_content8_txt2);
                }
                QuestionLeveEntity entity = questions.get(questionIndex);
                showQuestion(entity);
            } else {
                handler.postDelayed(idleTimeoutRunnable, 1000);
                idleSeconds++;
            }

        }


    };

    //显示题目
    private void showQuestion(QuestionLeveEntity entity) {
        // The tip text always comes from entry 0, while the audio switches to entry 1 in the
        // option phase.
        if (checkpoint != null) {
            //播放提示音
            audioUrl = checkpoint.getTips_audio().get(0).getAudio();
            audioTipText.setText(checkpoint.getTips_audio().get(0).getText());
            if (showingAnswer)
                audioUrl = checkpoint.getTips_audio().get(1).getAudio();
            AudioPlayer.play(audioUrl);
        }

        //题目内容
        if (entity.getContent() != null) {
            LogUtils.debug("====content==" + entity.getContent().size());
            contentWords.clear();
            contentWords.addAll(entity.getContent());
        }

        //更新选项text
        if (entity.getOption() != null) {
            // Option i goes to the i-th of the ten option views, so more than ten options would
            // throw. Views past the question's option count are hidden.
            for (int i = 0; i < entity.getOption().size(); i++) {
                optionTexts.get(i).setText(entity.getOption().get(i));
            }
            showFirst(optionTexts, entity.getOption().size());
        }
        //更新答案
        if (entity.getAnswer() != null) {
            LogUtils.debug("====answer==" + entity.getAnswer().size());
            answerWords.clear();
            answerWords.addAll(entity.getAnswer());
        }

        // Memorising phase: words visible, options hidden, idle countdown restarted from zero.
        if (!showingAnswer) {
            LogUtils.debug("====0000==");
            memorising=true;
            //显示答案不显示选项
            option10Layout.setVisibility(View.GONE);
            option8Layout.setVisibility(View.VISIBLE);
            // A question with more than ten words would run past the ten slots and throw.
            for (int i = 0; i < contentWords.size(); i++) {
                contentTexts.get(i).setTextColor(context.getResources().getColor(R.color.white));
                contentTexts.get(i).setText(contentWords.get(i));
            }
            showFirst(contentTexts, contentWords.size());
            //点按事件计时
            idleSeconds = 0;
            handler.removeCallbacks(idleTimeoutRunnable);
            handler.post(idleTimeoutRunnable);
        } else {
            LogUtils.debug("====1111==");
            // Option phase: memorising false lets option taps through, and the slots keep what the
            // reveal left, empty text on the second background.
            memorising=false;
            //显示选项不显示答案
            handler.removeCallbacks(idleTimeoutRunnable);
            option10Layout.setVisibility(View.VISIBLE);
            option8Layout.setVisibility(View.GONE);
        }


    }

    /**
     * Runs 1.5 s after a result dialog. It always unlocks input and closes the dialog, but only a
     * correct result moves on; after a wrong tap the player stays on the same question, with that
     * tap already removed from selectedSequence.
     */
    private Runnable nextQuestionRunnable = new Runnable() {
        @Override
        public void run() {
            canAnswer = true;
            if (!getActivity().isFinishing() && answerDialog != null)
                answerDialog.dismiss();

            if (resultType == 1) {
                questionIndex++;
                // questionIndex now counts finished questions, so with 3 questions, reaching 3
                // ends the game.
                if (questionIndex == questionCount) {
                    //已出完最后一题，跳转结果页面
                    openResultPage();
                } else {
                    // Resets the reveal state so showQuestion takes the memorising branch for the
                    // new question.
                    idleSeconds = 0;
                    handler.removeCallbacks(idleTimeoutRunnable);
                    showingAnswer = false;
                    for (TextView textView : contentTexts) {
                        textView.setBackgroundResource(R.drawable.bg_answer_leve_content8_txt);
                    }
                    selectedSequence = "";
                    QuestionLeveEntity entity = questions.get(questionIndex);
                    showQuestion(entity);

                }
                // Runs with the new index, also after the last question, so the stars reflect the
                // final count.
                updateStars();
            }
        }


    };
    /**
     * Like nextQuestionRunnable but never advances the question; on a correct result it only
     * refreshes the stars.
     */
    private Runnable refreshStarsRunnable = new Runnable() {
        @Override
        public void run() {
            canAnswer = true;
            if (!getActivity().isFinishing() && answerDialog != null)
                answerDialog.dismiss();
            if (resultType == 1)
                updateStars();
        }
    };

    //计时
    private int elapsedSeconds = 0;
    /**
     * Created on the thread that builds the fragment and shared by every runnable here, so they
     * all run on that thread in order; message 100 only redraws the clock.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 100:
                    // The clock value passed is the elapsed seconds times 1000, so 65 s becomes
                    // 65000.
                    timeText.setText(StringUtils.formatTime(elapsedSeconds * 1000));
                    break;
                default:
                    break;
            }
        }
    };
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts before counting, so the tick goes on once per second until removed.
            handler.postDelayed(timerRunnable, 1000);
            elapsedSeconds++;
            handler.sendEmptyMessage(100);
        }
    };

    /**
     * 显示答题结果
     *
     * @param result 结果类型，1为正确，0为错误
     */
    private void showResult(int result) {
        // canAnswer stays false until the delayed runnable resets it, so option taps and further
        // results are ignored while the dialog is up.
        if (canAnswer) {
            resultType = result;
            canAnswer = false;
            handler.postDelayed(nextQuestionRunnable, 1500);
            answerDialog = CommonDialogFragment.newInstance();
            if (result == 1) {
                FeedbackSound.playRight();
                answerDialog.setLayoutId(R.layout.dialog_leve_answer_right);
            } else {
                FeedbackSound.playWrong();
                answerDialog.setLayoutId(R.layout.dialog_leve_answer_wrong);
            }
            answerDialog.setDimAmount(0.7F).setOutCancel(false).setAnimStyle(R.style.DialogAnimation).show(getChildFragmentManager());
        }
    }

    /**
     * Same sound and dialog as showResult, but schedules refreshStarsRunnable, which leaves
     * questionIndex unchanged.
     */
    private void showResultWithRefresh(int result) {
        if (canAnswer) {
            resultType = result;
            canAnswer = false;
            handler.postDelayed(refreshStarsRunnable, 1500);
            answerDialog = CommonDialogFragment.newInstance();
            if (result == 1) {
                FeedbackSound.playRight();
                answerDialog.setLayoutId(R.layout.dialog_leve_answer_right);
            } else {
                FeedbackSound.playWrong();
                answerDialog.setLayoutId(R.layout.dialog_leve_answer_wrong);
            }
            answerDialog.setDimAmount(0.7F).setOutCancel(false).setAnimStyle(R.style.DialogAnimation).show(getChildFragmentManager());
        }
    }

    /**
     * Lights stars from questionIndex, the number of finished questions: that many yellow, the
     * next grey, the rest white. For example, 2 gives yellow, yellow, grey, white, white, and 5
     * gives all yellow. At 0 or above 5 the stars are left as they were.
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

    //选项点击
    private class OptionClickListener implements View.OnClickListener {
        private int optionIndex = 0;

        public OptionClickListener(int optionIndex) {
            this.optionIndex = optionIndex;
        }

        //判断答对答错
        @Override
        public void onClick(View v) {

            try {
                // Option taps count only while memorising is false, that is, after the option
                // panel has replaced the words, and no result dialog is up. Otherwise this returns
                // at once.
                if (memorising || !canAnswer) {
                    return;
                }
                // Nothing happens until the question has an answer list.
                if (answerWords == null || answerWords.size() <= 0) {
                    return;
                }

                // total_str rebuilds the answer as a comma-terminated string, such as "3,1,7,",
                // and inAnswer records whether the tapped index appears anywhere in it.
                String total_str = "";
                String result_str = "" + optionIndex;
                boolean inAnswer = false;
                int tag_num = 0;
                for (String answ : answerWords
                ) {
                    total_str += answ + ",";
                    int num = StringUtils.toInt(answ);
                    if (optionIndex == num) {
                        inAnswer = true;
                    }

                }

                // A tap on an index that is not in the answer is wrong at once.
                if (inAnswer) {
                    boolean success = false;
                    // An index already in selectedSequence is ignored without feedback; the test
                    // is a substring match on the index digits.
                    if (selectedSequence.contains(result_str)) {

                    } else { //未选择
                        selectedSequence += result_str + ",";
                        // Example: answer ["3","1","7"] gives "3,1,7,". Taps on 3 then 1 give
                        // "3,1,"; both positions match and slot 1 shows option 1's text. Tapping 7
                        // before 1 gives "3,7,", and position 1 does not match.
                        String correctSequence = total_str;
                        String[] actual_array = correctSequence.split(",");
                        String actualSequence = selectedSequence;
                        String[] user_array = actualSequence.split(",");
                        LogUtils.debug(total_str+"====total_str=="+selectedSequence);
                        // success ends as the comparison at the last position only, the one just
                        // tapped, and tag_num is that position when it matches; earlier positions
                        // were checked on their own taps.
                        for (int i = 0; i < user_array.length; i++) {
                            success = actual_array[i].equals(user_array[i]);
                            if (success) {
                                tag_num = i;
                            }
                        }


                        if (success) {
                            // The matched slot takes the option's text in black, unlike the white
                            // used for memorised words.
                            contentTexts.get(tag_num).setTextColor(context.getResources().getColor(R.color.black));
                            contentTexts.get(tag_num).setText(optionTexts.get(optionIndex).getText());
                            // Empties the chosen option so it reads as used. The matching slot
                            // shows the option's text.
                            optionTexts.get(optionIndex).setText("");
                            // A correct result appears only when every answer position is filled;
                            // correct taps before that give no dialog.
                            if (user_array.length == answerWords.size()) {//作答完毕
                                showResult(1);
                            }
                        } else {//对比错误 重新选择
                            // Rebuilds selectedSequence without its last entry, so "3,7," goes
                            // back to "3,", and the player retries that position.
                            selectedSequence = "";
                            if (user_array.length > 1) {
                                for (int i = 0; i < user_array.length - 1; i++) {
                                    selectedSequence += user_array[i] + ",";
                                }
                            }
                            showResult(0);
                        }

                    }
                } else {
                    showResult(0);

                }

            } catch (Exception e) {
                // Any exception in the tap handling is printed and the tap is dropped.
                e.printStackTrace();
            }

        }
    }


    /**
     * Passes the host activity and this fragment to LevelNavigator once the last question is done.
     */
    private void openResultPage() {
        LevelNavigator.openResult(getActivity(), LevelAnswerFragment2.this);
    }
}
