/*
 * Drives the nickname editor under Robolectric. The first test reaches the editor through the
 * profile screen's click, saves a name, and checks it on the server and on the profile screen
 * after returning. The second test starts the editor over a made-up local session. It checks the
 * empty-name toast, and that a refused save sends the app to LoginActivity and leaves the stored
 * user alone.
 */
package com.drabedex.edu.module.main.ui.user;

import android.content.Intent;

import com.drabedex.edu.module.main.AppTestSupport;
import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.model.LoginCodeEntity;
import com.drabedex.edu.module.main.model.UserEntity;
import com.drabedex.edu.module.main.navigation.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.drabedex.edu.module.main.ui.user.LoginActivityTest.text;
import static com.drabedex.edu.module.main.ui.user.LoginActivityTest.toastOf;
import static com.drabedex.edu.module.main.ui.user.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateUserNameActivityTest extends AppTestSupport {

    @Test
    public void savedNicknameIsOnTheServerAndShownOnReturn() throws Exception {
        LoginCodeEntity login = login("13800000004");
        ActivityController<UpdateUserActivity> profile = Robolectric.buildActivity(UpdateUserActivity.class).setup();
        // Waits until the profile screen has put a user into DbHelper, so the click below starts
        // from a loaded profile.
        idleUntil(() -> DbHelper.getUser() != null);
        profile.get().findViewById(R.id.rel_2).performClick();
        // The intent the profile screen started is reused to build the editor, so the editor gets
        // whatever extras the real navigation passes.
        Intent intent = shadowOf(profile.get()).getNextStartedActivity();
        // Pausing and stopping the profile screen here, then restarting and resuming it below,
        // plays a return from the editor, and that return is what must refresh tv_name.
        profile.pause().stop();

        UpdateUserNameActivity edit = Robolectric.buildActivity(UpdateUserNameActivity.class, intent).setup().get();
        type(edit, R.id.et_name, "小明");
        edit.findViewById(R.id.tv_toolbar_right_title).performClick();
        idleUntil(() -> "更新成功...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("小明", UpdateUserActivityTest.serverUser(login).getNickname());

        profile.restart().resume();
        assertEquals("小明", text(profile.get(), R.id.tv_name));
    }

    @Test
    public void emptyNameGetsItsToastAndAFailedSaveIsNoSuccess() throws Exception {
        UserEntity user = new UserEntity();
        user.setNickname("小红");
        DbHelper.saveUser(user);
        // The test makes up this token instead of getting one from login, so the save below is
        // expected to be refused.
        LoginCodeEntity stale = new LoginCodeEntity();
        stale.setToken("stale");
        stale.setUser_id(5);
        DbHelper.saveLoginCode(stale);
        UpdateUserNameActivity edit = Robolectric.buildActivity(UpdateUserNameActivity.class).setup().get();
        type(edit, R.id.et_name, "");
        assertEquals("请输入昵称...", toastOf(edit, R.id.tv_toolbar_right_title));

        type(edit, R.id.et_name, "小明");
        edit.findViewById(R.id.tv_toolbar_right_title).performClick();
        // The editor finishing marks that the refused save was handled. The asserts below then
        // check that it went to sign-in, gave no success toast and kept the local nickname.
        idleUntil(edit::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertNotEquals("更新成功...", ShadowToast.getTextOfLatestToast());
        assertEquals("小红", DbHelper.getUser().getNickname());
    }
}
