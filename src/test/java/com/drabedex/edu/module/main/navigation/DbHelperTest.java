/*
 * Robolectric tests of DbHelper storage. They save category groups twice and read back only the
 * second set, each group with its own categories. They also round-trip a level answer with its
 * nested checkpoint, tips, category and string lists, looked up by checkpoint id, and save, update
 * and clear the single user row.
 */
package com.drabedex.edu.module.main.navigation;

import com.drabedex.edu.module.main.model.CategoryAnswerEntity;
import com.drabedex.edu.module.main.model.CategoryEntity;
import com.drabedex.edu.module.main.model.CategoryGroupEntity;
import com.drabedex.edu.module.main.model.CheckLeveEntity;
import com.drabedex.edu.module.main.model.LeveAnswerData;
import com.drabedex.edu.module.main.model.QuestionLeveEntity;
import com.drabedex.edu.module.main.model.TipsAudioEntity;
import com.drabedex.edu.module.main.model.UserEntity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    private static CategoryGroupEntity group(String name, int... ids) {
        CategoryGroupEntity group = new CategoryGroupEntity();
        group.setCate(name);
        CategoryEntity[] categories = new CategoryEntity[ids.length];
        for (int i = 0; i < ids.length; i++) {
            categories[i] = new CategoryEntity();
            // An id given through setId is read back through getCat_id.
            categories[i].setId(ids[i]);
        }
        group.setSubclass(Arrays.asList(categories));
        return group;
    }

    @Test
    public void categoryGroupsComeBackWithTheirOwnCategories() {
        DbHelper.saveCategoryGroups(Arrays.asList(group("old", 9)));
        // After this second save only groups "a" and "b" come back, in saved order; group "old" is
        // gone.
        DbHelper.saveCategoryGroups(Arrays.asList(group("a", 1, 2), group("b", 3)));
        List<CategoryGroupEntity> groups = DbHelper.getCategoryGroups();
        assertEquals(2, groups.size());
        assertEquals("b", groups.get(1).getCate());
        assertEquals(3, groups.get(1).getSubclass().get(0).getCat_id());
        assertEquals(2, groups.get(0).getSubclass().size());
    }

    @Test
    public void levelAnswerRoundTripsWithItsLists() {
        CheckLeveEntity checkpoint = new CheckLeveEntity();
        // Set through setId, then read back as getCheckpoint_id, which is also the key
        // getLevelAnswer(4) finds.
        checkpoint.setId(4);
        checkpoint.setCate_id(1);
        TipsAudioEntity tip = new TipsAudioEntity();
        tip.setAudio("a.wav");
        checkpoint.setTips_audio(Collections.singletonList(tip));
        CategoryAnswerEntity info = new CategoryAnswerEntity();
        info.setCate("逻辑推理");
        checkpoint.setCate_info(info);
        // Questions are found again by the checkpoint_id that the server sends with them.
        QuestionLeveEntity question = new Gson().fromJson(
                "{\"checkpoint_id\":4,\"content\":[\"x\",\"y\\\"z\"],\"option\":[\"1\",\"2\"],\"answer\":[\"2\"]}", QuestionLeveEntity.class);
        // The content list holds an embedded double quote, so the round trip shows the strings
        // survive quoting.
        LeveAnswerData data = new LeveAnswerData();
        data.setCheckpoint(checkpoint);
        data.setQuestion_list(Collections.singletonList(question));
        DbHelper.saveLevelAnswer(data);

        LeveAnswerData read = DbHelper.getLevelAnswer(4);
        assertEquals(4, read.getCheckpoint().getCheckpoint_id());
        assertEquals("a.wav", read.getCheckpoint().getTips_audio().get(0).getAudio());
        assertEquals("逻辑推理", read.getCheckpoint().getCate_info().getCate());
        assertEquals(Arrays.asList("x", "y\"z"), read.getQuestion_list().get(0).getContent());
        assertEquals(Collections.singletonList("2"), read.getQuestion_list().get(0).getAnswer());
        // An id with no saved answer gives null, not an empty object.
        assertNull(DbHelper.getLevelAnswer(5));
    }

    @Test
    public void updatingTheReadUserKeepsOneRow() {
        UserEntity user = new UserEntity();
        user.setNickname("a");
        DbHelper.saveUser(user);
        // The user passed in is the one read back, so the row is changed in place: 2 ends up as
        // the sex, "b" as the nickname and the last argument as the enrollment city.
        DbHelper.updateUser(DbHelper.getUser(), 2, "b", null, "上海市");
        UserEntity read = DbHelper.getUser();
        assertEquals("b", read.getNickname());
        assertEquals(2, read.getSex());
        assertEquals("上海市", read.getEnrollment_city());
        // After clearUserData, getUser answers null.
        DbHelper.clearUserData();
        assertNull(DbHelper.getUser());
    }
}
