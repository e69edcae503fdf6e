/*
 * Fills the common fields through LoadHead, then converts each element of the data array to the
 * given class.
 */
package com.ralbezo.core.booklib.parser;

import java.util.List;

/**
 * An answer whose data is an array of objects.
 */
public class ListObjectParsing<T> extends BaseParsing {
    private List<T> data;

    @SuppressWarnings("unchecked")
    public void loadjson(String json, Class<?> cls) {
        com.alibaba.fastjson.JSONObject obj = LoadHead(json);
        com.alibaba.fastjson.JSONArray array = obj.getJSONArray("data");
        // A missing data array gives null, not an empty list.
        data = array == null ? null : (List<T>) array.toJavaList(cls);
    }

    public List<T> getData() {
        return data;
    }
}
