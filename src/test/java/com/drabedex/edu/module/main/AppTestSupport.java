package com.drabedex.edu.module.main;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.drabedex.edu.module.main.api.ThinkTrainApi;
import com.drabedex.edu.module.main.model.LoginCodeEntity;
import com.drabedex.edu.module.main.navigation.DbHelper;
import com.drabedex.edu.module.main.ui.course.CourseLeveAnswerActivity;
import com.drabedex.module.common.dialog.CommonDialogFragment;
import com.drabedex.module.common.base.RequestCallback;
import com.drabedex.module.common.http.HttpRequest;
import com.drabedex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/**
 * Base of the app's tests: the stub server runs for each test and the app points at it.
 */
public abstract class AppTestSupport {
    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        System.setProperty(HttpRequest.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpRequest.BASE_URL_PROPERTY);
        server.stop();
    }

    /** Runs the main looper, letting requests answer, until the condition holds (at most 10 s). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Lets the clock of the main looper run on, e.g. past a game's delays. */
    public static void advance(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Opens a checkpoint as the level list does and waits for its game. */
    public static Fragment openCheckpoint(int checkpointId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseLeveAnswerActivity.class);
        intent.putExtra("cate_id", checkpointId);
        final CourseLeveAnswerActivity activity = Robolectric.buildActivity(CourseLeveAnswerActivity.class, intent).setup().get();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.id_content) != null);
        return activity.getSupportFragmentManager().findFragmentById(R.id.id_content);
    }

    /** The layout of the answer dialog that the game shows now, or 0. */
    public static int shownDialog(Fragment game) {
        game.getChildFragmentManager().executePendingTransactions();
        for (Fragment f : game.getChildFragmentManager().getFragments()) {
            if (f instanceof CommonDialogFragment && f.isAdded()) {
                return ((CommonDialogFragment) f).getLayoutId();
            }
        }
        return 0;
    }

    /** Keeps a login whose token the server doesn't know. */
    public static void staleLogin() {
        LoginCodeEntity stale = new LoginCodeEntity();
        stale.setToken("stale");
        stale.setUser_id(99);
        DbHelper.saveLoginCode(stale);
    }

    /** Signs a user in through the server, as LoginActivity does, and keeps the login. */
    public LoginCodeEntity login(final String mobile) throws Exception {
        final LoginCodeEntity[] result = new LoginCodeEntity[1];
        final boolean[] sent = new boolean[1];
        ThinkTrainApi.sendSmsCode(mobile, new RequestCallback<String>() {
            @Override
            public void onSuccess(String s) {
                sent[0] = true;
            }
        });
        idleUntil(() -> sent[0]);
        ThinkTrainApi.login(mobile, server.lastCode(mobile), new RequestCallback<LoginCodeEntity>() {
            @Override
            public void onSuccess(LoginCodeEntity entity) {
                result[0] = entity;
            }
        });
        idleUntil(() -> result[0] != null);
        DbHelper.saveLoginCode(result[0]);
        return result[0];
    }
}
