/*
 * Pins how JsonUtils.parseObject reads server replies. A code 0 reply parses with its data, and an
 * error reply keeps its code and message even when data is an empty array. A code 0 reply without
 * a data key, or a body that is not JSON, gives null.
 */
package com.drabedex.module.common.http;

import com.drabedex.edu.module.main.model.BaseResult;
import com.drabedex.edu.module.main.model.GsonCategoryGroup;
import com.drabedex.edu.module.main.model.GsonUserInfo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class JsonUtilsTest {

    @Test
    public void successCarriesItsData() {
        GsonCategoryGroup result = JsonUtils.parseObject("{\"code\":0,\"msg\":\"ok\",\"data\":[{\"cate\":\"逻辑推理\",\"subclass\":[{\"id\":3,\"is_vip\":2}]}]}", GsonCategoryGroup.class);
        assertEquals("逻辑推理", result.getData().get(0).getCate());
        assertEquals(2, result.getData().get(0).getSubclass().get(0).getIs_vip());
    }

    @Test
    public void failureWithAnEmptyDataArrayStillGivesItsCode() {
        // An object payload answered as [] would not parse; the reply keeps its code and message.
        GsonUserInfo result = JsonUtils.parseObject("{\"code\":-2,\"msg\":\"登录已失效\",\"data\":[]}", GsonUserInfo.class);
        assertEquals(-2, result.getCode());
        assertEquals("登录已失效", result.getMsg());
        assertNull(result.getData());
    }

    @Test
    public void quotedZeroWithNoDataBecomesCodeOne() {
        // A code sent as the string "0" with data [] is expected back as 1, unlike the numeric 0
        // in the first test, which keeps its data.
        assertEquals(1, JsonUtils.parseObject("{\"code\":\"0\",\"data\":[]}", BaseResult.class).getCode());
    }

    @Test
    public void successWithoutDataOrNotJsonIsNull() {
        assertNull(JsonUtils.parseObject("{\"code\":0,\"msg\":\"ok\"}", BaseResult.class));
        assertNull(JsonUtils.parseObject("<html>502</html>", BaseResult.class));
    }
}
