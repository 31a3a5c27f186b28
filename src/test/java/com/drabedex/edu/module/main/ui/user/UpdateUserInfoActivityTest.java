/*
 * Tests the screen that edits sex, enrolment month and city. dialogOf taps a card and finds the
 * dialog fragment it added. pickMonth and pickCity drive the date and address dialogs, and
 * background reads which drawable a view was built from. The tests follow an edit to the server
 * and back to the profile, the order of input checks with a rejected save, and the highlighting of
 * stored and picked choices.
 */
package com.drabedex.edu.module.main.ui.user;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;
import android.widget.ListView;

import com.drabedex.edu.module.main.AppTestSupport;
import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.dialog.BirthdayDialog;
import com.drabedex.edu.module.main.model.LoginCodeEntity;
import com.drabedex.edu.module.main.model.UserEntity;
import com.drabedex.edu.module.main.navigation.DbHelper;
import com.drabedex.module.common.dialog.AddressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.drabedex.edu.module.main.ui.user.LoginActivityTest.text;
import static com.drabedex.edu.module.main.ui.user.LoginActivityTest.toastOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateUserInfoActivityTest extends AppTestSupport {

    private static Fragment dialogOf(UpdateUserInfoActivity activity, int card, Class<?> type) {
        activity.findViewById(card).performClick();
        // Idling the main looper lets the pending fragment transaction commit, otherwise the
        // dialog is not yet in the manager.
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        // Fails the test when the tap added no fragment of the wanted type.
        throw new AssertionError(type + " not shown");
    }

    private static void pickMonth(UpdateUserInfoActivity activity, int year, int month) {
        // DatePicker months count from 0, so month 9 goes in as 8. The day is fixed at 1, and the
        // screen shows year and month, as in "2022-03".
        Fragment dialog = dialogOf(activity, R.id.cv_date, BirthdayDialog.class);
        ((DatePicker) dialog.getView().findViewById(R.id.date_picker)).updateDate(year, month - 1, 1);
        dialog.getView().findViewById(R.id.tv_btn_ok).performClick();
    }

    private static void pickCity(UpdateUserInfoActivity activity, String city) {
        ListView list = (ListView) dialogOf(activity, R.id.cv_address, AddressDialog.class).getView();
        for (int i = 0; i < list.getCount(); i++) {
            // Clicks every entry equal to the city; a city absent from the list gets no click.
            if (city.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
    }

    private static int background(UpdateUserInfoActivity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void editedInfoIsOnTheServerAndShownOnReturn() throws Exception {
        LoginCodeEntity login = login("13800000005");
        ActivityController<UpdateUserActivity> profile = Robolectric.buildActivity(UpdateUserActivity.class).setup();
        idleUntil(() -> DbHelper.getUser() != null);
        profile.get().findViewById(R.id.rel_3).performClick();
        Intent intent = shadowOf(profile.get()).getNextStartedActivity();
        // Pausing and stopping the profile lets restart().resume() below show whether it picks up
        // the saved edit.
        profile.pause().stop();

        UpdateUserInfoActivity edit = Robolectric.buildActivity(UpdateUserInfoActivity.class, intent).setup().get();
        // lin_gril sets sex 2, which the server then reports and which turns the avatar into
        // icon_fenguli.
        edit.findViewById(R.id.lin_gril).performClick();
        pickMonth(edit, 2023, 9);
        pickCity(edit, "杭州市");
        edit.findViewById(R.id.btn_update).performClick();
        idleUntil(() -> "更新成功...".equals(ShadowToast.getTextOfLatestToast()));
        UserEntity onServer = UpdateUserActivityTest.serverUser(login);
        assertEquals(2, onServer.getSex());
        assertEquals("2023-09", onServer.getEnrollment_time());
        assertEquals("杭州市", onServer.getEnrollment_city());

        profile.restart().resume();
        assertEquals("杭州市", text(profile.get(), R.id.tv_address));
        assertEquals(R.drawable.icon_fenguli, UpdateUserActivityTest.avatar(profile.get()));
    }

    @Test
    public void checksRunInOrderAndAFailedSaveIsNoSuccess() throws Exception {
        UpdateUserInfoActivity edit = Robolectric.buildActivity(UpdateUserInfoActivity.class).setup().get();
        // Checks run avatar, then month, then city, and each toast appears only once the earlier
        // choice is made.
        assertEquals("请选择头像...", toastOf(edit, R.id.btn_update));
        edit.findViewById(R.id.lin_boy).performClick();
        assertEquals("请选择入学时间...", toastOf(edit, R.id.btn_update));
        pickMonth(edit, 2022, 3);
        assertEquals("2022-03", text(edit, R.id.tv_date));
        assertEquals("请选择入学城市...", toastOf(edit, R.id.btn_update));

        // btn_address2 supplies the city, and a stale login is then stored so that the save itself
        // fails.
        edit.findViewById(R.id.btn_address2).performClick();
        DbHelper.saveUser(new UserEntity());
        LoginCodeEntity stale = new LoginCodeEntity();
        stale.setToken("stale");
        stale.setUser_id(5);
        DbHelper.saveLoginCode(stale);
        edit.findViewById(R.id.btn_update).performClick();
        idleUntil(edit::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertNotEquals("更新成功...", ShadowToast.getTextOfLatestToast());
        // After the failed save the screen has gone to login, and the stored user still has no
        // city.
        assertEquals(null, DbHelper.getUser().getEnrollment_city());
    }

    @Test
    public void storedChoicesAndPickedCitiesHighlightTheirButtons() throws Exception {
        UserEntity user = new UserEntity();
        user.setSex(2);
        user.setEnrollment_time("2020-09");
        user.setEnrollment_city("深圳市");
        DbHelper.saveUser(user);
        UpdateUserInfoActivity edit = Robolectric.buildActivity(UpdateUserInfoActivity.class).setup().get();
        // The stored user's month and sex preset the date text and the sex buttons.
        assertEquals("2020-09", text(edit, R.id.tv_date));
        assertEquals(R.drawable.btn_update_user_info_sex_sel, background(edit, R.id.btn_gril));
        assertEquals(R.drawable.btn_update_user_info_sex, background(edit, R.id.btn_boy));
        int[] buttons = {R.id.btn_address1, R.id.btn_address2, R.id.btn_address3, R.id.btn_address4};
        String[] cities = {"南京市", "杭州市"};
        // Row c lists the buttons expected lit: row 0 before any pick with the stored city, row 1
        // after picking the first city and row 2 after the second, which lights none.
        int[][] lit = {{0, 0, 1, 0}, {0, 0, 0, 1}, {0, 0, 0, 0}};
        for (int c = 0; c < lit.length; c++) {
            if (c > 0) pickCity(edit, cities[c - 1]);
            for (int b = 0; b < 4; b++) {
                assertEquals(lit[c][b] == 1 ? R.drawable.bg_update_user_info_dis_sel : R.drawable.bg_update_user_info_dis, background(edit, buttons[b]));
            }
        }
        assertEquals("杭州市", text(edit, R.id.tv_address));
    }
}
