package com.ralbezo.core.booklib.entity.book;

import java.util.List;

/**
 * The chapters of a book, in reading order.
 */
public class BookChapterList {
    private List<BookChapter> ChapterList;

    public List<BookChapter> getChapterList() {
        return ChapterList;
    }

    public void setChapterList(List<BookChapter> chapterList) {
        ChapterList = chapterList;
    }
}
