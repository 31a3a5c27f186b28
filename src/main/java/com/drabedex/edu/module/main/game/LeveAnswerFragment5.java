/*
 * A two-phase memory quiz. Each question first shows up to eight content values. About ten seconds
 * later, or when the player taps the content area, the values are cleared and up to ten options
 * appear, which must be tapped to refill the slots in answer order. onActivityCreated copies the
 * questions and starts the elapsed-time timer. showQuestion renders one phase or the other
 * depending on revealed. Option taps check the order and call showAnswerFeedback, whose delayed
 * nextQuestionTask either advances or opens the result screen. Every delay runs on the single
 * uiHandler, and its runnables share the answerEnabled, revealed and dialogReady flags with the
 * click listeners.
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * rootView and context used below are inherited from BaseFragment, which also calls getLayoutId
 * and initViews.
 */
public class LeveAnswerFragment5 extends BaseFragment{
    private LeveAnswerData levelData;
    private FrameLayout contentFrame;
    private LinearLayout option10Layout;
    private LinearLayout option8Layout;
    private TextView audioTipText;
    /**
     * Ordered answer slots: contentValues[i] is shown in slot i, and a correctly tapped option
     * fills the slot at its position in answerValues. Eight entries, so more than eight content
     * values would index past the end.
     */
    private List<TextView> contentViews=new ArrayList<>();
    private TextView contentText1;
    private TextView contentText2;
    private TextView contentText3;
    private TextView contentText4;
    private TextView contentText5;
    private TextView contentText6;
    private TextView contentText7;
    private TextView contentText8;
    /**
     * Position in this list is the option index passed to OptionClickListener and compared against
     * the strings in answerValues.
     */
    private List<TextView> optionViews=new ArrayList<>();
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
    private ImageView audioButton;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    private TextView timeText;
    /**
     * questionIndex is both the position in questionList and the number of questions already
     * solved, which is what updateStars draws from.
     */
    private List<QuestionLeveEntity> questionList=new ArrayList<>();
    private CheckLeveEntity checkpoint=null;
    private int questionCount=0;
    private int questionIndex=0;
    /**
     * Tip audio for the current phase; showQuestion sets it and the audio button replays it.
     */
    private String audioUrl=null;
    List<String> contentValues=new ArrayList<>();
    /**
     * Option indices as decimal strings, in the order the slots must be filled; for example
     * ["3","0","5"] means option 3 goes into slot 0.
     */
    List<String> answerValues=new ArrayList<>();
    /**
     * Comma-terminated list of the correct taps so far in the current question, for example
     * "3,0,", cleared when the next question starts.
     */
    private String selectedAnswers="";
    /**
     * Handles a tap on one option, whose fixed index is given at construction. A tap counts only
     * if that option is the next answer in sequence.
     */
    private class OptionClickListener implements View.OnClickListener {
        private int optionIndex=0;
        public OptionClickListener(int index) {
            optionIndex=index;
        }
        @Override
        public void onClick(View view) {
            try {
                // True only while the numbers are still shown, so option taps are ignored until
                // they are hidden, and while a result dialog is up.
                if (answerEnabled || !dialogReady) {
                    return;
                }

                // One pass both builds value, the answers joined as "3,0,5,", and sets state to 1
                // if the tapped index appears anywhere in the answers.
                if(answerValues!=null && answerValues.size()>0){
                    Iterator<String> iterator = answerValues.iterator();
                    String value="";
                    int state = 0;
                    while(iterator.hasNext()) {
                        String key = iterator.next();
                        value=value+key+",";
                        int answerIndex=StringUtils.toInt(key);
                        if(optionIndex==answerIndex){
                            state=1;
                        }
                    }

                    if(state==1){
                        String currentAnswer=optionIndex+"";
                        // An option already placed is ignored by this string check, so tapping it
                        // again shows no feedback.
                        if(!selectedAnswers.contains(currentAnswer)) {
                            selectedAnswers=selectedAnswers+currentAnswer+",";
                            String allAnswer=value;
                            String[] val=allAnswer.split(",");
                            String[] tempStr=selectedAnswers.split(",");
                            boolean state2 = false;
                            int index=0;
                            LogUtils.debug(allAnswer+"====total_str=="+selectedAnswers);
                            // state2 is overwritten on every pass, so only the last position, the
                            // tap just added, decides the result. Example with answers "3,0,5,":
                            // taps 3 then 5 give tempStr ["3","5"], and val[1]="0" does not equal
                            // "5", so the tap is wrong.
                            for (int i=0;i<tempStr.length;i++) {
                                state2=val[i].equals(tempStr[i]);
                                if (state2) {
                                    index=i;
                                }
                            }
                            if (state2) {
                                // The slot shows the option's text in black, and the option's text
                                // is blanked to mark it as used.
                                contentViews.get(index).setTextColor(context.getResources().getColor(R.color.black));
                                contentViews.get(index).setText(optionViews.get(optionIndex).getText());
                                optionViews.get(optionIndex).setText("");
                                // Once every answer position has been matched in order, the
                                // question is solved and the success dialog schedules the advance.
                                if(tempStr.length==answerValues.size()) {
                                    showAnswerFeedback(1);
                                }
                            } else {
                                // Wrong order: the tap just appended is removed by rebuilding the
                                // list from all but its last entry, so earlier correct taps stay.
                                // For "3,5," this leaves "3,".
                                selectedAnswers="";
                                if(tempStr.length>1){
                                    for (int i = 0; i < tempStr.length-1; i++) {
                                        selectedAnswers=selectedAnswers+tempStr[i]+",";
                                    }
                                }

                                // resultState 0 means nextQuestionTask only dismisses the dialog,
                                // so the player stays on the same question.
                                showAnswerFeedback(0);
                            }
                        }
                    }else{
                        // The tapped option is not part of the answer at all.
                        showAnswerFeedback(0);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Passes the level data as a Serializable argument under "data", which onCreate reads back. A
     * fragment built any other way has no arguments and fails in onCreate.
     */
    public static LeveAnswerFragment5 newInstance(LeveAnswerData data) {
        LeveAnswerFragment5 f = new LeveAnswerFragment5();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data",data);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_game9;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        levelData=(LeveAnswerData) getArguments().getSerializable("data");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending runnable so none of them runs after destruction, when
        // getActivity() and the views can no longer be used. Messages sent with what 100 are not
        // removed here.
        uiHandler.removeCallbacks(nextQuestionTask);
        uiHandler.removeCallbacks(timerTask);
        uiHandler.removeCallbacks(countdownTask);
        uiHandler.removeCallbacks(dismissDialogTask);
    }
    @Override
    protected void initViews(Bundle savedInstanceState) {
        contentFrame=rootView.findViewById(R.id.fl_content);
        option10Layout=rootView.findViewById(R.id.layout_option10_txt2);
        option8Layout=rootView.findViewById(R.id.layout_option8_txt);
        audioTipText=rootView.findViewById(R.id.tv_audio_txt);
        // Clearing first keeps each list at exactly eight and ten entries if initViews runs again,
        // so indices still line up with the option listeners.
        contentViews.clear();
        contentText1=rootView.findViewById(R.id.tv_content81);
        contentViews.add(contentText1);
        contentText2=rootView.findViewById(R.id.tv_content82);
        contentViews.add(contentText2);
        contentText3=rootView.findViewById(R.id.tv_content83);
        contentViews.add(contentText3);
        contentText4=rootView.findViewById(R.id.tv_content84);
        contentViews.add(contentText4);
        contentText5=rootView.findViewById(R.id.tv_content85);
        contentViews.add(contentText5);
        contentText6=rootView.findViewById(R.id.tv_content86);
        contentViews.add(contentText6);
        contentText7=rootView.findViewById(R.id.tv_content87);
        contentViews.add(contentText7);
        contentText8=rootView.findViewById(R.id.tv_content88);
        contentViews.add(contentText8);

        optionViews.clear();
        optionText1=rootView.findViewById(R.id.tv_option81);
        optionViews.add(optionText1);
        optionText2=rootView.findViewById(R.id.tv_option82);
        optionViews.add(optionText2);
        optionText3=rootView.findViewById(R.id.tv_option83);
        optionViews.add(optionText3);
        optionText4=rootView.findViewById(R.id.tv_option84);
        optionViews.add(optionText4);
        optionText5=rootView.findViewById(R.id.tv_option85);
        optionViews.add(optionText5);
        optionText6=rootView.findViewById(R.id.tv_option86);
        optionViews.add(optionText6);
        optionText7=rootView.findViewById(R.id.tv_option87);
        optionViews.add(optionText7);
        optionText8=rootView.findViewById(R.id.tv_option88);
        optionViews.add(optionText8);
        optionText9=rootView.findViewById(R.id.tv_option89);
        optionViews.add(optionText9);
        optionText10=rootView.findViewById(R.id.tv_option90);
        optionViews.add(optionText10);

        audioButton=rootView.findViewById(R.id.iv_btn_audio);
        star1=rootView.findViewById(R.id.iv_star1);
        star2=rootView.findViewById(R.id.iv_star2);
        star3=rootView.findViewById(R.id.iv_star3);
        star4=rootView.findViewById(R.id.iv_star4);
        star5=rootView.findViewById(R.id.iv_star5);
        timeText=rootView.findViewById(R.id.tv_time);


        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing plays until showQuestion has set a tip URL.
                if(!StringUtils.isEmpty(audioUrl)) {
                    AudioPlayer.play(audioUrl);
                }
            }
        });
        // Listener indices 0 to 9 match positions in optionViews, which the answer strings refer
        // to.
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
        // Lets the player end the memorize phase early. It does the same as the countdown reaching
        // ten: it cancels the countdown, clears the slots, and re-renders the question in the
        // revealed phase.
        contentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(answerEnabled){
                    answerEnabled=false;
                    countdownTicks=0;
                    uiHandler.removeCallbacks(countdownTask);
                    revealed=true;
                    for(TextView textView:contentViews){
                        textView.setText("");
                        textView.setBackgroundResource(R.drawable.bg_answer_leve_content8_txt2);
                    }
                    QuestionLeveEntity questionEntity=questionList.get(questionIndex);
                    showQuestion(questionEntity);

                }


            }
        });
        // Same early-reveal handling as the content frame, for taps on the eight-item layout.
        option8Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(answerEnabled){
                    answerEnabled=false;
                    countdownTicks=0;
                    uiHandler.removeCallbacks(countdownTask);
                    revealed=true;
                    for(TextView textView:contentViews){
                        textView.setText("");
                        textView.setBackgroundResource(R.drawable.bg_answer_leve_content8_txt2);
                    }
                    QuestionLeveEntity questionEntity=questionList.get(questionIndex);
                    showQuestion(questionEntity);

                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nothing is shown and the timer never starts unless the level has a checkpoint and at
        // least one question.
        List<QuestionLeveEntity> questionEntities=levelData.getQuestion_list();
        CheckLeveEntity temp=levelData.getCheckpoint();
        if(temp!=null && questionEntities!=null && questionEntities.size()>0){
            checkpoint=temp;
            questionList.clear();
            questionList.addAll(questionEntities);
            questionCount = questionEntities.size();
            questionIndex = 0;
            showQuestion(questionList.get(questionIndex));
            // Removing before posting keeps a single self-reposting timer chain, so seconds are
            // not counted twice.
            uiHandler.removeCallbacks(timerTask);
            uiHandler.post(timerTask);
        }
    }


    /**
     * False from the moment a result dialog is requested until its delayed runnable dismisses it.
     * While false, both feedback methods do nothing and option taps are dropped.
     */
    private boolean dialogReady = true;
    /**
     * 1 for a correct result and 0 for a wrong one. The delayed runnables read it to decide
     * whether to advance or update stars.
     */
    private int resultState = 0;
    /**
     * Follow-up for showRoundFeedback: it closes the dialog and, on success, redraws the stars
     * without changing questionIndex.
     */
    private Runnable dismissDialogTask = new Runnable() {
        @Override
        public void run() {
            dialogReady = true;
            if (!getActivity().isFinishing() && dialog != null) {
                dialog.dismiss();
            }
            if (resultState == 1) {
                updateStars();
            }
        }
    };

    /**
     * False while the content values are being memorized and true once they are hidden.
     * showQuestion uses it to choose the tip audio and which layout to show.
     */
    private boolean revealed=false;
    /**
     * True only during the memorize phase. It lets the content area and the eight-item layout
     * trigger the reveal, and makes option taps return early.
     */
    private boolean answerEnabled=true;
    private int countdownTicks=0;
    /**
     * First posted immediately with countdownTicks 0. Each run that finds fewer than ten ticks
     * reposts itself one second later and increments the count, so the run at about ten seconds
     * sees 10 and hides the values.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.debug("====count_click=="+countdownTicks);
            if (countdownTicks == 10) {
                countdownTicks=0;
                revealed=true;
                uiHandler.removeCallbacks(countdownTask);
                for(TextView textView:contentViews){
                    textView.setText("");
                    textView.setBackgroundResource(R.drawable.bg_answer_leve_content8_txt2);
                }
                QuestionLeveEntity questionEntity=questionList.get(questionIndex);
                showQuestion(questionEntity);
            }else{
                uiHandler.postDelayed(countdownTask, 1000);
                countdownTicks++;
            }
        }
    };

    /**
     * Follow-up for showAnswerFeedback, run 1.5 s later. It closes the dialog and, on success,
     * moves to the next question, resetting the countdown, slot backgrounds, revealed and
     * selectedAnswers, or opens the result screen after the last question.
     */
    private Runnable nextQuestionTask = new Runnable() {
        @Override
        public void run() {
            dialogReady = true;
            if (!getActivity().isFinishing() && dialog != null) {
                dialog.dismiss();
            }
            if (resultState == 1) {
                questionIndex++;
                // questionIndex has already been incremented, so reaching questionCount means the
                // last question was just solved. For example, with five questions the fifth
                // success makes it 5.
                if (questionIndex == questionCount) {
                    openResult();
                } else {
                    countdownTicks=0;
                    uiHandler.removeCallbacks(countdownTask);
                    revealed=false;
                    for(TextView textView:contentViews){
                        textView.setBackgroundResource(R.drawable.bg_answer_leve_content8_txt);
                    }
                    selectedAnswers="";
                    QuestionLeveEntity questionEntity=questionList.get(questionIndex);
                    showQuestion(questionEntity);
                }
                // Runs after advancing, so the star count matches the number of solved questions,
                // including the final one.
                updateStars();
            }
        }
    };
    /**
     * Renders one phase of a question. It plays tip audio 0 in the memorize phase or tip audio 1
     * once revealed, fills the option texts, and copies content and answers. When not revealed, it
     * shows the values in white and restarts the ten-second countdown. Otherwise it swaps in the
     * ten-option layout and disables the reveal taps. It assumes the checkpoint has at least two
     * tip audio entries.
     */
    private void showQuestion(QuestionLeveEntity question) {
        if(checkpoint!=null){
            audioUrl=checkpoint.getTips_audio().get(0).getAudio();
            audioTipText.setText(checkpoint.getTips_audio().get(0).getText());

            if(revealed) {
                audioUrl=checkpoint.getTips_audio().get(1).getAudio();
            }
            AudioPlayer.play(audioUrl);
        }

        if(question.getContent()!=null) {
            LogUtils.debug("====content=="+question.getContent().size());
            contentValues.clear();
            contentValues.addAll(question.getContent());
        }

        if(question.getOption()!=null) {
            // Option texts are set in both phases; a question with more than ten options would
            // index past optionViews.
            for(int i=0;i<question.getOption().size();i++){
                optionViews.get(i).setText(question.getOption().get(i));
            }
            showFirst(optionViews, question.getOption().size());
        }

        if(question.getAnswer()!=null) {
            LogUtils.debug("====answer=="+question.getAnswer().size());
            answerValues.clear();
            answerValues.addAll(question.getAnswer());
        }
        if (!revealed) {
            LogUtils.debug("====0000==");
            answerEnabled=true;
            option10Layout.setVisibility(View.GONE);
            option8Layout.setVisibility(View.VISIBLE);
            // White text marks the memorize phase; a slot filled by a correct tap is switched to
            // black.
            for(int i=0;i<contentValues.size();i++) {
                contentViews.get(i).setTextColor(context.getResources().getColor(R.color.white));
                contentViews.get(i).setText(contentValues.get(i));
            }
            showFirst(contentViews, contentValues.size());
            // countdown before the numbers are hidden
            countdownTicks=0;
            uiHandler.removeCallbacks(countdownTask);
            uiHandler.post(countdownTask);
        } else {
            LogUtils.debug("====1111==");
            // Stops any running countdown, so a reveal triggered by tapping cannot be followed by
            // a second reveal from the timer.
            answerEnabled = false;
            uiHandler.removeCallbacks(countdownTask);
            option10Layout.setVisibility(View.VISIBLE);
            option8Layout.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog most recently shown by either feedback method, dismissed by the runnable
     * scheduled with it.
     */
    private CommonDialogFragment dialog;

    /**
     * Shows the right or wrong dialog with its sound and schedules nextQuestionTask to close it
     * and, when state is 1, advance. A call made while another dialog is pending is ignored, so a
     * result is never recorded twice.
     */
    private void showAnswerFeedback(int state) {
        if (dialogReady) {
            resultState = state;
            dialogReady = false;
            uiHandler.postDelayed(nextQuestionTask, 1500);
            dialog = CommonDialogFragment.newInstance();
            if (state == 1) {
               FeedbackSound.playRight();
                dialog.setLayoutId( R.layout.dialog_leve_answer_right);
            } else {
                FeedbackSound.playWrong();
                dialog.setLayoutId(R.layout.dialog_leve_answer_wrong);
            }
            dialog.setDimAmount(0.7f).setOutCancel(false).setAnimStyle(R.style.DialogAnimation).show(getChildFragmentManager());
        }
    }


    /**
     * Same dialog handling as showAnswerFeedback, but its follow-up only closes the dialog and, on
     * success, updates stars without advancing.
     */
    private void showRoundFeedback(int state) {
        if (dialogReady) {
            resultState = state;
            dialogReady = false;
            uiHandler.postDelayed(dismissDialogTask, 1500);
            dialog = CommonDialogFragment.newInstance();
            if (state == 1) {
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
     * Colors the stars by questionIndex: that many are yellow, the next one is grey and the rest
     * are white. For example, index 2 gives two yellow, then grey, then two white. Index 0 or
     * above 5 leaves the stars unchanged.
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
     * Reached from nextQuestionTask once questionIndex equals questionCount.
     */
    private void openResult() {
        LevelNavigator.openResult(getActivity(),this);
    }
    /**
     * Created without an explicit Looper, so it is bound to the thread that constructs the
     * fragment. Every runnable and timer message in this class is dispatched through it.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                // Message 100 comes only from timerTask; the seconds count is converted to
                // milliseconds for formatTime.
                timeText.setText(StringUtils.formatTime(elapsedSeconds * 1000));
            }
        }
    };

    private int elapsedSeconds;
    /**
     * Reschedules itself one second ahead before counting, so the chain continues until onDestroy
     * removes it. Each run increments the seconds count and sends message 100 to redraw the time.
     */
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            uiHandler.postDelayed(timerTask, 1000);
            elapsedSeconds++;
            uiHandler.sendEmptyMessage(100);
        }
    };
}
