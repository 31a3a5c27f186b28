/*
 * Stores flags and small integers through PrefsHelper under fixed key names, some with a user,
 * level or category id appended. Most setters write 100, and most getters return whether the
 * stored value is 0, with 0 as the default for an absent key. Such a getter reads true until a
 * non-zero value is written and false afterwards. isMobileDownloadEnabled instead tests for a
 * value above 0, and getGameLevelId returns the raw number.
 */
package com.drabedex.edu.module.main.navigation;

import com.drabedex.module.common.utils.PrefsHelper;

public class PreferenceHelper {
    private static final String KEY_PRIVACY_AGREED = "qbswxl_app_Yszc";

    //同意隐私政策
    public static boolean isPrivacyAgreed() {
        int i = PrefsHelper.getInstance().getInt(KEY_PRIVACY_AGREED, 0);
        // True while the key is absent or 0: setPrivacyAgreed(0) keeps it true, and
        // setPrivacyAgreed(1) makes it false.
        return i == 0;
    }

    //同意隐私政策
    public static void setPrivacyAgreed(int value) {
        PrefsHelper.getInstance().putInt(KEY_PRIVACY_AGREED, value);
    }

    /**
     * 开启移动网络下载
     */
    public static boolean isMobileDownloadEnabled() {
        // True only when the stored value is above 0; enableMobileDownload writes 100 and
        // disableMobileDownload writes 0. No default is passed here, so an absent key yields
        // whatever the one-argument getInt of PrefsHelper returns.
        int i = PrefsHelper.getInstance().getInt("is_network_3g4g_download");
        return i > 0;
    }

    public static void disableMobileDownload() {
        PrefsHelper.getInstance().putInt("is_network_3g4g_download", 0);
    }

    /**
     * 开启移动网络下载
     */
    public static void enableMobileDownload() {
        PrefsHelper.getInstance().putInt("is_network_3g4g_download", 100);
    }

    //同意用户隐私政策
    public static boolean isUserPrivacyAgreed(int userid) {
        // Keys are per user: userid 7 reads "qbswxl_user_yszc_7", so each user on the device has a
        // separate flag.
        int i = PrefsHelper.getInstance().getInt("qbswxl_user_yszc_" + userid, 0);
        return i == 0;
    }

    //同意用户隐私政策
    public static void setUserPrivacyAgreed(int userid) {
        PrefsHelper.getInstance().putInt("qbswxl_user_yszc_" + userid, 100);
    }

    //获取用户登录标识
    public static boolean isUserLoggedIn(int userid) {
        int i = PrefsHelper.getInstance().getInt("qbswxl_user_login_" + userid, 0);
        return i == 0;
    }

    //保存用户登录标识
    public static void setUserLoggedIn(int userid) {
        PrefsHelper.getInstance().putInt("qbswxl_user_login_" + userid, 100);
    }

    //保存游戏通关标识
    public static void setGameFinished(int levelid) {
        // This key carries only the level id, so the flag applies to every user on the device.
        PrefsHelper.getInstance().putInt("game_finished_" + levelid, 100);
    }

    //获取游戏通关标识
    public static boolean isGameFinished(int levelid) {
        int i = PrefsHelper.getInstance().getInt("game_finished_" + levelid, 0);
        return i == 0;
    }

    //保存用户游戏通关标识
    public static void setGameFinishedAt(int userid, int levelid) {
        // The key puts the level id before the user id, though the parameters come in the other
        // order. Level 3 for user 7 gives "game_finished_3_7", separate from the shared
        // "game_finished_3".
        PrefsHelper.getInstance().putInt(("game_finished_" + levelid + "_" + userid), 100);
    }

    //获取用户游戏通关标识
    public static boolean isGameFinishedAt(int userid, int levelid) {
        // Must build the same level-then-user key as setGameFinishedAt, or the stored flag is
        // never found.
        int i = PrefsHelper.getInstance().getInt(("game_finished_" + levelid + "_" + userid), 0);
        return i == 0;
    }

    //保存游戏关卡id
    public static void setGameLevelId(int id) {
        PrefsHelper.getInstance().putInt("game_leve_id", id);
    }

    //获取游戏关卡id
    public static int getGameLevelId() {
        // Returns 0 when no level id has been saved.
        return PrefsHelper.getInstance().getInt("game_leve_id", 0);
    }

    //获取用户购买标识
    public static boolean isUserPaid(int userid) {
        int i = PrefsHelper.getInstance().getInt("game_user_pay_" + userid, 0);
        return i == 0;
    }

    //保存用户购买标识
    public static void setUserPaid(int userid) {
        PrefsHelper.getInstance().putInt("game_user_pay_" + userid, 100);
    }

    //保存用户分享标识
    public static void setUserShared(int userid) {
        PrefsHelper.getInstance().putInt("game_user_share_" + userid, 100);
    }

    //保存用户点赞标识
    public static void setUserPraised(int userid) {
        PrefsHelper.getInstance().putInt("game_user_praise_" + userid, 100);
    }

    // 获取用户点赞标识
    public static boolean isUserPraised(int userid) {
        int i = PrefsHelper.getInstance().getInt("game_user_praise_" + userid, 0);
        return i == 0;
    }

    //获取练习册列表引导界面显示标识
    public static boolean isCourseListUiShown() {
        // True only while the stored value is 0, so setCourseListUiShown(0) leaves it true and any
        // other value turns it false.
        int i = PrefsHelper.getInstance().getInt("game_course_list_ui", 0);
        return i == 0;
    }

    //保存练习册列表引导界面显示标识
    public static void setCourseListUiShown(int shown) {
        PrefsHelper.getInstance().putInt("game_course_list_ui", shown);
    }

    //获取练习册题目引导界面显示标识
    public static boolean isCourseLevelUiShown(int cat_id) {
        // Keyed per category: cat_id 5 uses "game_course_leve_ui_5". The answer-screen flag below
        // follows the same rule under its own prefix.
        int i = PrefsHelper.getInstance().getInt("game_course_leve_ui_" + cat_id, 0);
        return i == 0;
    }

    //保存练习册题目引导界面显示标识
    public static void setCourseLevelUiShown(int cat_id, int shown) {
        PrefsHelper.getInstance().putInt("game_course_leve_ui_" + cat_id, shown);
    }

    //获取练习册题目作答界面显示标识
    public static boolean isCourseLevelAnswerUiShown(int cat_id) {
        int i = PrefsHelper.getInstance().getInt("game_course_leve_answer_ui_" + cat_id, 0);
        return i == 0;
    }

    //保存练习册题目作答界面显示标识
    public static void setCourseLevelAnswerUiShown(int cat_id, int shown) {
        PrefsHelper.getInstance().putInt("game_course_leve_answer_ui_" + cat_id, shown);
    }
}
