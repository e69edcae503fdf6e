package com.ralbezo.core.booklib.parser;

/**
 * An answer whose data is one object. With a null class the data keeps its raw value as a String.
 */
public class ObjectParsing<T> extends BaseParsing {
    private T data;

    @SuppressWarnings("unchecked")
    public void loadjson(String json, Class<?> cls) {
        com.alibaba.fastjson.JSONObject obj = LoadHead(json);
        if (cls == null) {
            data = (T) obj.getString("data");
        } else {
            data = (T) obj.getObject("data", cls);
        }
    }

    public T getData() {
        return data;
    }
}
