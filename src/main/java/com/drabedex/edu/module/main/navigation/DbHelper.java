/*
 * Caches server data in the local LitePal database and reads it back: one login record, one user
 * record, category groups with their categories, the levels of each category, and per-checkpoint
 * answer data spread over checkpoint, tips-audio, category-info and question tables. Each save
 * method deletes the rows it replaces before saving, so only the latest copy is kept per table or
 * per id. The getters rebuild nested lists with separate queries on the id columns the savers fill
 * in (group_id, cat_id, checkpoint_id). Every method is static, so all shared state lives in the
 * database.
 */
package com.drabedex.edu.module.main.navigation;

import com.drabedex.edu.module.main.model.CategoryAnswerEntity;
import com.drabedex.edu.module.main.model.CategoryEntity;
import com.drabedex.edu.module.main.model.CategoryGroupEntity;
import com.drabedex.edu.module.main.model.CategoryLeveEntity;
import com.drabedex.edu.module.main.model.CheckLeveEntity;
import com.drabedex.edu.module.main.model.LeveAnswerData;
import com.drabedex.edu.module.main.model.LoginCodeEntity;
import com.drabedex.edu.module.main.model.QuestionLeveEntity;
import com.drabedex.edu.module.main.model.TipsAudioEntity;
import com.drabedex.edu.module.main.model.UserEntity;
import com.drabedex.module.common.utils.LogUtils;
import com.drabedex.module.common.utils.StringUtils;

import java.util.Collections;
import java.util.List;

import org.litepal.LitePal;

public class DbHelper {
    /**
     * 保存登录返回值
     */
    public static void saveLoginCode(LoginCodeEntity loginCodeEntity) {
        // Deleting first keeps the table at a single row, which getLoginCode relies on when it
        // takes the first row.
        LitePal.deleteAll(LoginCodeEntity.class);
        loginCodeEntity.save();
    }

    /**
     * 获取登录信息 （检测登录）
     */
    public static LoginCodeEntity getLoginCode() {
        LoginCodeEntity loginAppEntity = null;
        // Returns the first row, or null when the table is empty, for example after clearUserData.
        List<LoginCodeEntity> list = LitePal.findAll(LoginCodeEntity.class);
        if (list != null && list.size() > 0) {
            loginAppEntity = list.get(0);
        }
        return loginAppEntity;
    }

    /**
     * 保存用户信息
     */
    public static void saveUser(UserEntity userEntity) {
        LitePal.deleteAll(UserEntity.class);
        userEntity.save();
    }

    /**
     * 更新用户信息
     */
    public static void updateUser(UserEntity userEntity, int sex, String nickname, String birthday, String city) {
        // Only meaningful arguments overwrite fields: a sex of 0 or below, or a string that
        // StringUtils.isEmpty treats as empty, keeps the current value. For example, sex 0 with
        // nickname "Ann" changes only the nickname. The birthday is stored in enrollment_time and
        // the city in enrollment_city.
        if (sex > 0) userEntity.setSex(sex);
        if (!StringUtils.isEmpty(nickname)) userEntity.setNickname(nickname);
        if (!StringUtils.isEmpty(birthday)) userEntity.setEnrollment_time(birthday);
        if (!StringUtils.isEmpty(city)) userEntity.setEnrollment_city(city);
        // The result of save() only picks which debug line is logged; nothing is returned to the
        // caller.
        boolean save = userEntity.save();
        if (save) {
            LogUtils.debug("====update==0000==");
        } else {
            LogUtils.debug("====update==1111==");
        }
    }

    /**
     * 获取用户信息
     */
    public static UserEntity getUser() {
        UserEntity userEntity = null;
        List<UserEntity> list = LitePal.findAll(UserEntity.class);
        if (list != null && list.size() > 0) {
            userEntity = list.get(0);
        }
        return userEntity;
    }


    /**
     * 清除数据
     */
    public static void clearUserData() {
        // After this, getLoginCode and getUser both return null.
        LitePal.deleteAll(LoginCodeEntity.class);
        LitePal.deleteAll(UserEntity.class);
    }

    /**
     * 分类数据
     */
    public static void saveCategoryGroups(List<CategoryGroupEntity> associatedCat) {
        // Both tables are cleared first, so groups and categories missing from the new list
        // disappear from the cache.
        LitePal.deleteAll(CategoryGroupEntity.class);
        LitePal.deleteAll(CategoryEntity.class);
        for (int i = 0; i < associatedCat.size(); i++) {
            CategoryGroupEntity cateGroupEntity = associatedCat.get(i);
            // group ids start at 1
            int groupId = i + 1;
            cateGroupEntity.setGroup_id(groupId);
            List<CategoryEntity> subclass = cateGroupEntity.getSubclass();
            if (subclass != null && subclass.size() > 0) {
                for (CategoryEntity catEntity : subclass) {
                    // The server id is copied into cat_id because LitePal manages id itself on
                    // save; cat_id and group_id are the values that later queries match.
                    catEntity.setCat_id(catEntity.getId());
                    catEntity.setGroup_id(groupId);
                }
            }
        }
        // Groups are saved before their categories, and the only link between the two tables is
        // the group_id written above, which getCategoryGroups matches.
        LitePal.saveAll(associatedCat);

        for (CategoryGroupEntity cateGroupEntity : associatedCat) {
            LitePal.saveAll(cateGroupEntity.getSubclass());
        }
    }

    /**
     * 获取分类数据
     */
    public static List<CategoryGroupEntity> getCategoryGroups() {
        List<CategoryGroupEntity> associatedCat = LitePal.findAll(CategoryGroupEntity.class);
        if (associatedCat != null && associatedCat.size() > 0) {
            for (CategoryGroupEntity cateGroupEntity : associatedCat) {
                int groupId = cateGroupEntity.getGroup_id();
                // One query per group refills subclass from the rows that share its group_id.
                List<CategoryEntity> guanxiEntityList = LitePal.where("group_id = ?", groupId + "").find(CategoryEntity.class);
                cateGroupEntity.setSubclass(guanxiEntityList);
            }
        }

        return associatedCat;
    }

    public static List<CategoryLeveEntity> getCategoryLevels(int catid) {
        // Matches on cate_id, which saveCategoryLevels does not set, so that value has to come
        // with the server entities.
        List<CategoryLeveEntity> levelList = LitePal.where("cate_id = ?", catid+"").find(CategoryLeveEntity.class);
        return levelList;
    }
    public static void saveCategoryLevels(int catid,List<CategoryLeveEntity> levelList) {
        // Only this category's old levels are removed; levels of other categories stay cached.
        LitePal.deleteAll(CategoryLeveEntity.class,"cate_id = ?",catid+"");
        for (CategoryLeveEntity item:levelList){
            // Keeps the server id in leve_id, since LitePal manages id itself on save.
            item.setLeve_id(item.getId());
        }
        LitePal.saveAll(levelList);
    }

    /**
     * 保存答案
     */
    public static void saveLevelAnswer(LeveAnswerData leveAnswerData) {
        List<QuestionLeveEntity> questionList = leveAnswerData.getQuestion_list();
        CheckLeveEntity leveAnswerByLeveId = leveAnswerData.getCheckpoint();

        // Nothing is deleted unless a checkpoint and at least one question arrived, so a reply
        // without questions leaves the earlier cache for that checkpoint intact.
        if (leveAnswerByLeveId != null && questionList != null && questionList.size() > 0) {
            // Old rows are removed by the checkpoint's server id, and the category info by its
            // cate_id, before any new row is written.
            LitePal.deleteAll(CheckLeveEntity.class, "checkpoint_id = ?", leveAnswerByLeveId.getId() + "");
            LitePal.deleteAll(TipsAudioEntity.class, "checkpoint_id = ?", leveAnswerByLeveId.getId() + "");
            LitePal.deleteAll(CategoryAnswerEntity.class, "cat_id = ?", leveAnswerByLeveId.getCate_id() + "");
            LitePal.deleteAll(QuestionLeveEntity.class, "checkpoint_id = ?", leveAnswerByLeveId.getId() + "");
            // checkpoint_id receives the server id so that getLevelAnswer can find this checkpoint
            // by level id; the tips-audio rows below copy the same value.
            leveAnswerByLeveId.setCheckpoint_id(leveAnswerByLeveId.getId());
            List<TipsAudioEntity> tips_audio = leveAnswerByLeveId.getTips_audio();
            if (tips_audio != null && tips_audio.size() > 0) {
                for (TipsAudioEntity audioEntity : tips_audio) {
                    audioEntity.setCheckpoint_id(leveAnswerByLeveId.getCheckpoint_id());
                }
                LitePal.saveAll(tips_audio);
            }
            CategoryAnswerEntity cate_info = leveAnswerByLeveId.getCate_info();
            if (cate_info != null) {
                // cat_id ties this row to the checkpoint's cate_id, which is the column
                // getLevelAnswer queries.
                cate_info.setCat_id(leveAnswerByLeveId.getCate_id());
                cate_info.save();
            }
            leveAnswerByLeveId.save();
            // Questions are saved as received; their checkpoint_id is not set here, so
            // getLevelAnswer finds them only if the server data already carries it.
            LitePal.saveAll(questionList);
        }
    }

    /**
     * 获取答案
     */
    public static LeveAnswerData getLevelAnswer(int levelId) {
        // Returns null when no checkpoint row exists for levelId, so callers must handle a level
        // that was never cached.
        List<CheckLeveEntity> leveAnswerList = LitePal.where("checkpoint_id = ?", levelId + "").find(CheckLeveEntity.class);
        if (leveAnswerList != null && leveAnswerList.size() > 0) {
            LeveAnswerData data = new LeveAnswerData();
            CheckLeveEntity leveAnswerByLeveId = leveAnswerList.get(0);
            List<TipsAudioEntity> tipsAudioList = LitePal.where("checkpoint_id = ?", levelId + "").find(TipsAudioEntity.class);
            if (tipsAudioList != null && tipsAudioList.size() > 0) {
                leveAnswerByLeveId.setTips_audio(tipsAudioList);
            }
            List<CategoryAnswerEntity> cateInfos = LitePal.where("cat_id = ?", leveAnswerByLeveId.getCate_id() + "").find(CategoryAnswerEntity.class);
            if (cateInfos != null && cateInfos.size() > 0) {
                leveAnswerByLeveId.setCate_info(cateInfos.get(0));
            }
            List<QuestionLeveEntity> questions = LitePal.where("checkpoint_id = ?", levelId + "").find(QuestionLeveEntity.class);
            if (questions != null && questions.size() > 0) {
                // Shuffling gives a different question order on each call.
                Collections.shuffle(questions);
            }
            data.setCheckpoint(leveAnswerByLeveId);
            data.setQuestion_list(questions);
            return data;
        } else return null;
    }
}
