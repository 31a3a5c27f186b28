/*
 * Runs one quiz level for a category. It reads a category id and a type flag from the launching
 * intent and, for type 1, may first confirm a purchase with the server. It then gets the level
 * data from the local database or through the presenter and picks a game fragment by the
 * checkpoint's category and checkpoint ids. The chosen checkpoint id is kept in a field, and a
 * broadcast receiver registered in onCreate uses it to record a finished level locally and on the
 * server. The receiver, the presenter's view and the shared audio player are released in
 * onDestroy.
 */
package com.drabedex.edu.module.main.ui.course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.base.BackBaseActivity;
import com.drabedex.edu.module.main.presenter.LevelAnswerPresenter;
import com.drabedex.edu.module.main.view.LevelAnswerView;
import com.drabedex.edu.module.main.game.Game15Fragment;
import com.drabedex.edu.module.main.game.Game16Fragment;
import com.drabedex.edu.module.main.game.Game17Fragment;
import com.drabedex.edu.module.main.game.Game18Fragment;
import com.drabedex.edu.module.main.game.Game19Fragment;
import com.drabedex.edu.module.main.game.Game20Fragment;
import com.drabedex.edu.module.main.game.Game21Fragment;
import com.drabedex.edu.module.main.game.Game22Fragment;
import com.drabedex.edu.module.main.game.Game23Fragment;
import com.drabedex.edu.module.main.game.Game2Fragment;
import com.drabedex.edu.module.main.game.Game3Fragment;
import com.drabedex.edu.module.main.game.Game4Fragment;
import com.drabedex.edu.module.main.game.GameFiveFragment;
import com.drabedex.edu.module.main.game.GameFragment;
import com.drabedex.edu.module.main.game.GameSixFragment;
import com.drabedex.edu.module.main.game.LeveAnswerFragment;
import com.drabedex.edu.module.main.game.LeveAnswerFragment2;
import com.drabedex.edu.module.main.game.LeveAnswerFragment3;
import com.drabedex.edu.module.main.game.LeveAnswerFragment4;
import com.drabedex.edu.module.main.game.LeveAnswerFragment5;
import com.drabedex.edu.module.main.game.LevelAnswerFragment;
import com.drabedex.edu.module.main.game.LevelAnswerFragment2;
import com.drabedex.edu.module.main.game.LevelAnswerFragment3;
import com.drabedex.edu.module.main.api.ThinkTrainApi;
import com.drabedex.edu.module.main.navigation.DbHelper;
import com.drabedex.edu.module.main.navigation.PreferenceHelper;
import com.drabedex.edu.module.main.model.CategoryAnswerEntity;
import com.drabedex.edu.module.main.model.CheckLeveEntity;
import com.drabedex.edu.module.main.model.GsonProductBuy;
import com.drabedex.edu.module.main.model.LeveAnswerData;
import com.drabedex.edu.module.main.model.LoginCodeEntity;
import com.drabedex.edu.module.main.model.ProductBuyEntity;
import com.drabedex.edu.module.main.model.QuestionLeveEntity;
import com.drabedex.edu.module.main.ui.pay.VipActivity;
import com.drabedex.edu.module.main.ui.user.LoginActivity;
import com.drabedex.module.common.base.RequestCallback;
import com.drabedex.module.common.utils.AudioPlayer;
import com.drabedex.module.common.utils.LogUtils;
import com.drabedex.module.common.utils.StringUtils;
import com.drabedex.module.common.utils.ToastUtils;
import com.drabedex.module.common.http.JsonUtils;

import java.util.List;

/**
 * 闯关答题页面
 */
public class CourseLeveAnswerActivity extends BackBaseActivity implements LevelAnswerView {
    /**
     * cateId comes from the intent extra cate_id and keys the per-category flags. type comes from
     * the extra type, and only the value 1 triggers the purchase check. Both default to 0 when the
     * extra is absent.
     */
    private int cateId, type;
    /**
     * Set from the loaded checkpoint in onLevelAnswer and 0 until then. The finish receiver
     * ignores broadcasts while it is 0 or less, so a game finishing before level data arrives
     * submits nothing.
     */
    private int checkpointId;
    private LevelAnswerPresenter presenter;
    /**
     * Starts as an empty placeholder fragment so that the non-null check in showFragment passes
     * for the first real fragment. After that it holds the fragment most recently shown.
     */
    private Fragment currentFragment = new Fragment();

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_leve_answer;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras are read before loading starts because checkPurchaseAndLoad and loadLevel
        // both read type and cateId.
        cateId = getIntent().getIntExtra("cate_id", 0);
        type = getIntent().getIntExtra("type", 0);
        // The title stays empty until onLevelAnswer builds it from the category info.
        titleView.setText("");
        registerGameReceiver();
        presenter = new LevelAnswerPresenter();
        // The view is attached before checkPurchaseAndLoad so that a presenter-driven load in
        // loadLevel has a view to report to.
        presenter.attachView(this);
        checkPurchaseAndLoad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayer.release();
        // Pairs with registerGameReceiver in onCreate, so each create registers the receiver once
        // and each destroy removes it.
        unregisterReceiver(receiver);
        if (presenter != null) {
            presenter.detachView();
        }
    }

    /**
     * 显示碎片
     */
    private void showFragment(Fragment fragment, String tag) {
        // Hides the current fragment and shows the given one in id_content, adding it under tag
        // the first time. Nothing happens when fragment is null or is already the current one. Any
        // exception from the transaction is caught and logged, so a failed swap leaves the
        // activity running.
        try {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            Log.e("====showFragment==", tag + "=====000==" + fragment + "==" + currentFragment);
            if (fragment != null && currentFragment != null && currentFragment != fragment) {
                Log.e("====showFragment==", "=====111==");
                FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                fragmentTransaction.hide(currentFragment);
                // currentFragment is updated before the commit, so the next call hides this
                // fragment.
                currentFragment = fragment;
                // A fragment not yet added is added with its tag and shown in one transaction. One
                // already added is only shown again.
                if (!fragment.isAdded()) {
                    Log.e("====showFragment==", "=====222==" + fragment);
                    fragmentTransaction.add(R.id.id_content, fragment, tag).show(fragment).commitAllowingStateLoss();
                } else {
                    Log.e("====showFragment==", "=====333==");
                    fragmentTransaction.show(fragment).commit();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.e("====showFragment==", "=====444==");
        }
    }

    /**
     * Only type 1 goes through this check; every other type loads the level directly. With type 1
     * and no stored login, nothing is loaded. When the stored paid flag for the user is set, the
     * server's order check decides the outcome. When that flag is not set, the level loads with no
     * server call.
     */
    private void checkPurchaseAndLoad() {
        if (type == 1) {
            LoginCodeEntity loginCode = DbHelper.getLoginCode();
            if (loginCode != null) {
                final int userId = loginCode.getUser_id();
                if (PreferenceHelper.isUserPaid(userId)) {
                    ThinkTrainApi.checkOrder(loginCode.getToken(), userId, new RequestCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            handleResponse((String) o);
                        }

                        @Override
                        public void onComplete() {

                        }

                        public void handleResponse(String t) {
                            GsonProductBuy result = JsonUtils.parseObject(t, GsonProductBuy.class);
                            // A null parse result, a nonzero code or null data ends here, with no
                            // level loaded and no message shown.
                            if (result != null && result.getCode() == 0) {
                                ProductBuyEntity product = result.getData();
                                if (product != null) {
                                    boolean is_buy = product.isIs_buy();
                                    // When is_buy is true, the paid flag is saved again and the
                                    // level loads. When false, a VIP prompt shows, VipActivity
                                    // opens and this screen closes.
                                    if (is_buy) {
                                        PreferenceHelper.setUserPaid(userId);
                                        loadLevel();
                                    } else {
                                        ToastUtils.show("请先购买VIP...");
                                        Intent intent = new Intent(context, VipActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onError(String message) {
                            // Errors go through this activity's showError, so login error codes -2
                            // and -3 redirect to LoginActivity.
                            showError(message);
                        }
                    });
                } else {
                    loadLevel();
                }
            }
        } else {
            loadLevel();
        }
    }

    private void loadLevel() {
        // The data source depends on the per-category flag for cateId. While the flag is not set,
        // the level data cached in the local database is rendered at once through onLevelAnswer.
        // Once it is set, the presenter is asked to load the level instead.
        if (!PreferenceHelper.isCourseLevelAnswerUiShown(cateId)) {
            LeveAnswerData levelAnswerData = DbHelper.getLevelAnswer(cateId);
            onLevelAnswer(levelAnswerData);
        } else {
            presenter.loadLevelAnswer(cateId);
        }
    }

    @Override
    public void showError(String message) {
        // After the base class reports the message, it is split on ':'. Only a message with
        // exactly two parts, whose first part parses to -2 or -3, opens LoginActivity and finishes
        // this screen. For example, "-3:expired" gives "-3" and "expired" and redirects, while
        // "-3:a:b" has three parts and does not.
        super.showError(message);
        if (!StringUtils.isEmpty(message)) {
            String[] s = message.split(":");
            if (s != null && s.length == 2) {
                int code = StringUtils.toInt(s[0]);
                if (code == -2 || code == -3) {
                    startActivity(new Intent(context, LoginActivity.class));
                    finish();
                }
            }
        }
    }

    @Override
    public void onLevelAnswer(LeveAnswerData data) {
        // Data is used only when it has a checkpoint and at least one question. Otherwise the
        // flag, title and fragment all stay unchanged.
        if (data != null) {
            List<QuestionLeveEntity> questions = data.getQuestion_list();
            CheckLeveEntity checkpoint = data.getCheckpoint();
            if (checkpoint != null && questions != null && questions.size() > 0) {
                // Stores 100 in the per-category flag that loadLevel tests. The flag is keyed by
                // the intent's cateId, while the fragment choice below uses the checkpoint's own
                // cate_id.
                PreferenceHelper.setCourseLevelAnswerUiShown(cateId, 100);
                int cate_id = checkpoint.getCate_id();
                int checkpoint_id = checkpoint.getCheckpoint_id();
                PreferenceHelper.setGameLevelId(cateId);
                LogUtils.debug("====cate_id==" + cate_id + "==checkpoint_id==" + checkpoint_id);
                // Kept for GameFinishedReceiver, which submits this id when a game-finished
                // broadcast arrives.
                checkpointId = checkpoint_id;
                CategoryAnswerEntity cate_info = checkpoint.getCate_info();
                if (cate_info != null) {
                    // The title joins level, category name and checkpoint name with no separator.
                    titleView.setText(cate_info.getLevel() + cate_info.getCate() + checkpoint.getName());
                }
                // 按分类和关卡选择对应的答题碎片
                if (cate_id == 1 || cate_id == 2 || cate_id == 3 ||
                        cate_id == 10 || cate_id == 11 || cate_id == 12
                        || cate_id == 18 || cate_id == 22 || cate_id == 23 || cate_id == 24) {
                    // Each branch maps a group of cate_id values and a checkpoint id or inclusive
                    // range to one fragment class. Any combination not listed shows no fragment.
                    // For example, cate_id 4 with checkpoint_id 29 shows GameFiveFragment, while
                    // cate_id 1 with checkpoint_id 26 matches no inner branch and shows nothing.
                    if (checkpoint_id == 1 || checkpoint_id == 2 || checkpoint_id == 3 || checkpoint_id == 5) {
                        showFragment(GameFragment.newInstance(data), "gameFragment");
                    } else if (checkpoint_id == 4 || (checkpoint_id >= 6 && checkpoint_id <= 15) ||
                            (checkpoint_id >= 45 && checkpoint_id <= 71) || (checkpoint_id >= 108 && checkpoint_id <= 110) ||
                            (checkpoint_id >= 111 && checkpoint_id <= 120)) {
                        showFragment(Game2Fragment.newInstance(data), "game2Fragment");
                    } else if ((checkpoint_id >= 16 && checkpoint_id <= 25) ||
                            (checkpoint_id >= 121 && checkpoint_id <= 123)) {
                        showFragment(Game3Fragment.newInstance(data), "game3Fragment");
                    }
                } else if (cate_id == 4 || cate_id == 5 || cate_id == 6) {
                    // In categories 4 to 6, each listed checkpoint id selects its own fragment.
                    // Ids 39 and 40 are not listed, so they show nothing.
                    if (checkpoint_id == 28) {
                        showFragment(Game4Fragment.newInstance(data), "game4Fragment");
                    } else if (checkpoint_id == 29 || checkpoint_id == 30 || checkpoint_id == 34) {
                        showFragment(GameFiveFragment.newInstance(data), "game5Fragment");
                    } else if (checkpoint_id == 31) {
                        showFragment(GameSixFragment.newInstance(data), "game6Fragment");
                    } else if (checkpoint_id == 32 || checkpoint_id == 33) {
                        showFragment(LeveAnswerFragment4.newInstance(data), "game7Fragment");
                    } else if (checkpoint_id == 35) {
                        showFragment(LevelAnswerFragment3.newInstance(data), "game8Fragment");
                    } else if (checkpoint_id == 36) {
                        showFragment(LeveAnswerFragment5.newInstance(data), "game9Fragment");
                    } else if (checkpoint_id == 37) {
                        showFragment(LeveAnswerFragment.newInstance(data), "game10Fragment");
                    } else if (checkpoint_id == 38) {
                        showFragment(LeveAnswerFragment2.newInstance(data), "game11Fragment");
                    } else if (checkpoint_id == 41) {
                        showFragment(LevelAnswerFragment.newInstance(data), "game12Fragment");
                    } else if (checkpoint_id == 42) {
                        showFragment(LevelAnswerFragment2.newInstance(data), "game13Fragment");
                    } else if (checkpoint_id == 43) {
                        showFragment(LeveAnswerFragment3.newInstance(data), "game14Fragment");
                    } else if (checkpoint_id == 44) {
                        showFragment(Game15Fragment.newInstance(data), "game15Fragment");
                    }
                } else if (cate_id == 13 || cate_id == 14 || cate_id == 15) {
                    if ((checkpoint_id >= 72 && checkpoint_id <= 77) ||
                            (checkpoint_id >= 80 && checkpoint_id <= 87) || (checkpoint_id >= 90 && checkpoint_id <= 99)) {
                        showFragment(Game16Fragment.newInstance(data), "game16Fragment");
                    } else if (checkpoint_id == 78 || checkpoint_id == 79 || checkpoint_id == 88 || checkpoint_id == 89) {
                        showFragment(Game17Fragment.newInstance(data), "game17Fragment");
                    }
                } else if (cate_id == 16 || cate_id == 17) {
                    if (checkpoint_id >= 100 && checkpoint_id <= 107) {
                        showFragment(Game18Fragment.newInstance(data), "game18Fragment");
                    }
                } else if (cate_id == 25) {
                    if (checkpoint_id >= 124 && checkpoint_id <= 126) {
                        showFragment(Game19Fragment.newInstance(data), "game19Fragment");
                    }
                } else if (cate_id == 26 || cate_id == 27) {
                    if (checkpoint_id >= 127 && checkpoint_id <= 135) {
                        showFragment(Game20Fragment.newInstance(data), "game20Fragment");
                    }
                } else if (cate_id == 28 || cate_id == 29 || cate_id == 30) {
                    // Categories 28 to 30 use Game21Fragment for every checkpoint id. This is the
                    // only group with no checkpoint test.
                    showFragment(Game21Fragment.newInstance(data), "game21Fragment");
                } else if (cate_id == 31 || cate_id == 32 || cate_id == 33) {
                    if (checkpoint_id >= 147 && checkpoint_id <= 158) {
                        showFragment(Game22Fragment.newInstance(data), "game22Fragment");
                    } else if (checkpoint_id == 159) {
                        showFragment(Game23Fragment.newInstance(data), "game23Fragment");
                    }
                }
            }
        }
    }

    private void submitLevelResult(final int checkPointId) {
        // Records a passed checkpoint. With a stored login, the local record keyed by user and
        // checkpoint is written before the server request, so it remains even if the request
        // fails; server errors go through showError. Without a login, only a checkpoint-keyed
        // local record is written and no request is sent.
        LoginCodeEntity loginCode = DbHelper.getLoginCode();
        if (loginCode != null) {
            PreferenceHelper.setGameFinishedAt(loginCode.getUser_id(), checkPointId);
            ThinkTrainApi.saveCheckpointPass(loginCode.getToken(), loginCode.getUser_id(), checkPointId, new RequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleResponse((String) o);
                }

                @Override
                public void onComplete() {

                }

                public void handleResponse(String t) {
                    StringUtils.isEmpty(t);
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onError(String message) {
                    showError(message);
                }
            });
        } else {
            PreferenceHelper.setGameFinished(checkPointId);
        }
    }

    private GameFinishedReceiver receiver;

    private void registerGameReceiver() {
        // This action string must match the one tested in GameFinishedReceiver.onReceive.
        String ACTION_GAME_FINISHED = "com.drabedex.edu.GAME_FINISHED";
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GAME_FINISHED);
        receiver = new GameFinishedReceiver();
        registerReceiver(receiver, intentFilter);
    }

    /**
     * As an inner class, it reads checkpointId and calls submitLevelResult on this activity
     * instance. The action is checked again even though the filter holds only this one action.
     */
    class GameFinishedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.drabedex.edu.GAME_FINISHED".equals(action)) {
                LogUtils.debug("====receiver==ACTION_GAME_FINISHED");
                if (checkpointId > 0) {
                    submitLevelResult(checkpointId);
                }
            }
        }
    }
}
