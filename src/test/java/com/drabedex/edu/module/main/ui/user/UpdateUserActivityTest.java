/*
 * Tests the profile screen, which shows the server's user record, stores it in DbHelper and opens
 * edit screens from its rows. saveOnServer and serverUser call the API directly and wait for the
 * callback, so other tests use them to set up or check server data. openProfile waits until the
 * fetched user has been stored.
 */
package com.drabedex.edu.module.main.ui.user;

import android.widget.ImageView;

import com.drabedex.edu.module.main.AppTestSupport;
import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.api.ThinkTrainApi;
import com.drabedex.edu.module.main.model.LoginCodeEntity;
import com.drabedex.edu.module.main.model.UserEntity;
import com.drabedex.edu.module.main.navigation.DbHelper;
import com.drabedex.module.common.base.RequestCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabedex.edu.module.main.ui.user.LoginActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateUserActivityTest extends AppTestSupport {

    static void saveOnServer(LoginCodeEntity login, int sex, String nickname, String time, String city) throws Exception {
        // One-element flag set by the callback and polled by idleUntil, so the method returns only
        // after a successful save.
        final boolean[] done = new boolean[1];
        ThinkTrainApi.saveUserInfo(login.getToken(), login.getUser_id(), sex, nickname, time, city, new RequestCallback<String>() {
            @Override
            public void onSuccess(String s) {
                done[0] = true;
            }
        });
        idleUntil(() -> done[0]);
    }

    /** What a new get_user_info answers. */
    static UserEntity serverUser(LoginCodeEntity login) throws Exception {
        // Same pattern: the user is returned once the callback has delivered it.
        final UserEntity[] user = new UserEntity[1];
        ThinkTrainApi.getUserInfo(login.getToken(), login.getUser_id(), new RequestCallback<UserEntity>() {
            @Override
            public void onSuccess(UserEntity entity) {
                user[0] = entity;
            }
        });
        idleUntil(() -> user[0] != null);
        return user[0];
    }

    /** The profile of a signed-in user, once the server's answer is kept. */
    static UpdateUserActivity openProfile() throws Exception {
        UpdateUserActivity profile = Robolectric.buildActivity(UpdateUserActivity.class).setup().get();
        // A non-null stored user shows the fetched record was saved locally.
        idleUntil(() -> DbHelper.getUser() != null);
        return profile;
    }

    static int avatar(UpdateUserActivity profile) {
        // Gives the avatar drawable's resource id: sex 1 shows icon_languli here, and sex 2 shows
        // icon_fenguli in the edit test.
        return shadowOf(((ImageView) profile.findViewById(R.id.iv_head)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsAndKeepsTheServerUserAndItsRowsOpenTheEditScreens() throws Exception {
        saveOnServer(login("13800000003"), 1, "小明", "2021-09", "北京市");
        UpdateUserActivity profile = openProfile();
        assertEquals("小明", DbHelper.getUser().getNickname());
        assertEquals("小明", text(profile, R.id.tv_name));
        assertEquals("北京市", text(profile, R.id.tv_address));
        assertEquals(R.drawable.icon_languli, avatar(profile));

        // Rows 1 and 3 both open UpdateUserInfoActivity, and row 2 opens UpdateUserNameActivity.
        int[] rows = {R.id.rel_1, R.id.rel_2, R.id.rel_3};
        Class<?>[] screens = {UpdateUserInfoActivity.class, UpdateUserNameActivity.class, UpdateUserInfoActivity.class};
        for (int i = 0; i < rows.length; i++) {
            profile.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void staleLoginSendsTheUserToLogin() throws Exception {
        staleLogin();
        UpdateUserActivity profile = Robolectric.buildActivity(UpdateUserActivity.class).setup().get();
        // With a stale login the screen finishes, opens LoginActivity and stores no user.
        idleUntil(profile::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(DbHelper.getUser() == null);
    }
}
