package com.ralbezo.core.booklib.utility;

/**
 * Values fixed for this build. clienttype "book" would make it a single-book build.
 */
public class SettingValue {
    public static String appintro = "    看小说，就上书城：海量好书，随时随地阅读、下载和收藏。";
    public static String clienttype = "novel";
    public static String bookid = "0";
    public static String mediacode = "1000";
}
