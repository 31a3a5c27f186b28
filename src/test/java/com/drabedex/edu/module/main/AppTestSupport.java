package com.drabedex.edu.module.main;

import com.drabedex.edu.module.main.api.ThinkTrainApi;
import com.drabedex.edu.module.main.model.LoginCodeEntity;
import com.drabedex.edu.module.main.navigation.DbHelper;
import com.drabedex.module.common.base.RequestCallback;
import com.drabedex.module.common.http.HttpRequest;
import com.drabedex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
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
