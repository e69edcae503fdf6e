/*
 * Wraps the list of ChapterPriceItem purchase options for a chapter; the list stays null until it
 * is set.
 */
package com.ralbezo.core.booklib.entity.book;

import java.io.Serializable;
import java.util.List;

/**
 * The purchase options offered for a chapter.
 */
public class BookPriceInfo implements Serializable {
    private List<ChapterPriceItem> ChapterPriceList;

    public List<ChapterPriceItem> getChapterPriceList() {
        return ChapterPriceList;
    }

    public void setChapterPriceList(List<ChapterPriceItem> chapterPriceList) {
        ChapterPriceList = chapterPriceList;
    }
}
