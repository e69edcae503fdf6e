/*
 * Serializable data for one chapter as it is read and bought. PreChapterID and NextChapterID name
 * the neighbours by id rather than by object. ChangduSeconds is a long count of seconds and
 * ChangduURL a link, both set only through setters; AutoLoginResultInfo carries the same two
 * values as strings.
 */
package com.ralbezo.core.booklib.entity.book;

import java.io.Serializable;

/**
 * One chapter: its id, title and text, its neighbours, whether it is VIP and still has to be bought,
 * and the ChangDu window and URL that a VIP answer may grant.
 */
public class BookChapter implements Serializable {
    private String ChapterID;
    private String ChapterName;
    private String ChapterContent;
    private String PreChapterID;
    private String NextChapterID;
    /**
     * Vip and NeedBuy are independent flags, and nothing here ties one to the other.
     */
    private boolean Vip;
    private boolean NeedBuy;
    /**
     * Kept as a long, so AutoLoginResultInfo's string form of this value must be parsed before it
     * can be stored here.
     */
    private long ChangduSeconds;
    private String ChangduURL;

    public String getChapterID() {
        return ChapterID;
    }

    public void setChapterID(String chapterID) {
        ChapterID = chapterID;
    }

    public String getChapterName() {
        return ChapterName;
    }

    public void setChapterName(String chapterName) {
        ChapterName = chapterName;
    }

    public String getChapterContent() {
        return ChapterContent;
    }

    public void setChapterContent(String chapterContent) {
        ChapterContent = chapterContent;
    }

    public String getPreChapterID() {
        return PreChapterID;
    }

    public void setPreChapterID(String preChapterID) {
        PreChapterID = preChapterID;
    }

    public String getNextChapterID() {
        return NextChapterID;
    }

    public void setNextChapterID(String nextChapterID) {
        NextChapterID = nextChapterID;
    }

    public boolean isVip() {
        return Vip;
    }

    public void setVip(boolean vip) {
        Vip = vip;
    }

    public boolean isNeedBuy() {
        return NeedBuy;
    }

    public void setNeedBuy(boolean needBuy) {
        NeedBuy = needBuy;
    }

    public long getChangduSeconds() {
        return ChangduSeconds;
    }

    public void setChangduSeconds(long changduSeconds) {
        ChangduSeconds = changduSeconds;
    }

    public String getChangduURL() {
        return ChangduURL;
    }

    public void setChangduURL(String changduURL) {
        ChangduURL = changduURL;
    }
}
