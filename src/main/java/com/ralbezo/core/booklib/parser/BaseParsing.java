package com.ralbezo.core.booklib.parser;

import com.ralbezo.core.booklib.entity.BookShelfTopRecom;

/**
 * The common part of every API answer: {"code":0,"message":"...","data":...,"recomop":{...}}.
 * A parser that was never loaded keeps code -1.
 */
public class BaseParsing {
    protected int code = -1;
    protected String message;
    protected BookShelfTopRecom recomop;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public BookShelfTopRecom getRecomop() {
        return recomop;
    }

    /**
     * Reads code, message and recomop and returns the whole answer for the data part.
     */
    protected com.alibaba.fastjson.JSONObject LoadHead(String json) {
        com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSONObject.parseObject(json);
        code = obj.getIntValue("code");
        message = obj.getString("message");
        recomop = obj.getObject("recomop", BookShelfTopRecom.class);
        return obj;
    }
}
