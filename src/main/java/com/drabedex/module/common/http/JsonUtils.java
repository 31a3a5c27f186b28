/*
 * Wraps Gson to turn JSON text into typed objects, lists and arrays. The object parser first reads
 * the response's numeric code and data field. It may strip an empty data array from the raw text
 * before Gson maps it, and prints any failure and returns null. The list and array parsers call
 * Gson directly and let exceptions propagate.
 */
package com.drabedex.module.common.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * json转换工具类,支持泛型,支持list转换
 */
public class JsonUtils {

    /**
     * Throwing here also blocks instantiation through reflection.
     */
    private JsonUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 将json字符串解析成指定对象
     *
     * @param data json字符串
     * @param type 类
     * @return 解析结果,出错时为null
     */
    public static <T> T parseObject(String data, Class<T> type) {
        try {
            JsonParser parser = new JsonParser();
            JsonObject dataJson = parser.parse(data).getAsJsonObject();
            // A missing "code" makes get return null, so the exception is caught below and the
            // method returns null.
            int _code = dataJson.get("code").getAsInt();
            if (_code != 0) {
                // For any non-zero code, the literal text ,"data":[] is removed so Gson leaves
                // that field unset.
                data = data.replace(",\"data\":[]", "");
            } else if (_code == 0) {
                JsonElement dataItem = dataJson.get("data");
                if (dataItem.isJsonObject()) {
                    JsonElement total = dataItem.getAsJsonObject().get("total");
                    // The empty array is stripped only when total is present, not JSON null and
                    // equal to 0.
                    if (total != null && !total.isJsonNull()
                            && total.getAsInt() == 0) {
                        data = data.replace(",\"data\":[]", "");
                    }
                } else {
                    if (data.contains(",\"data\":[]")) {
                        data = data.replace(",\"data\":[]", "");
                        // Example: {"code":"0","data":[]} becomes {"code":"1"}; only a quoted "0"
                        // is rewritten, never a bare 0.
                        data = data.replace("\"code\":\"0\"", "\"code\":\"1\"");
                    }
                }
            }

            // 生成JSON转换器
            Gson gson = new Gson();
            // 根据类型解析字符串
            T t = gson.fromJson(data, type);
            return t;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将json字符串解析成指定的集合
     *
     * @param data json字符串
     * @param type 类
     * @return 解析后的集合
     */
    public static <T> ArrayList<T> parseList(String data, Class<T> type) {
        // 先解析为JsonObject列表,再逐个转换为指定类型
        Type listType = new TypeToken<ArrayList<JsonObject>>() {
        }.getType();
        // 根据类型解析字符串
        ArrayList<JsonObject> jsonObjects = new Gson().fromJson(data,
                listType);
        // 创建列表集合
        ArrayList<T> arrayList = new ArrayList<T>();
        // 遍历所有元素
        for (JsonObject jsonObject : jsonObjects) {
            // 将遍历到的元素转化为指定的类型
            T t = new Gson().fromJson(jsonObject, type);
            arrayList.add(t);
        }
        return arrayList;
    }

    /**
     * 解析json为数组
     *
     * @param data json字符串
     * @param type 数组类
     * @return 由数组生成的列表
     */
    public static <T> List<T> parseArray(String data, Class<T[]> type) {
        T[] array = new Gson().fromJson(data, type);
        // Arrays.asList returns a fixed-size list backed by the parsed array, so add and remove
        // throw.
        return Arrays.asList(array);
    }
}
