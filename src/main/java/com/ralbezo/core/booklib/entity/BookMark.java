package com.ralbezo.core.booklib.entity;

import java.io.Serializable;

/**
 * A place in a book: its chapter and the offset inside it.
 */
public class BookMark implements Serializable {
    private String ChapterID;
    private String Offset;

    public String getChapterID() {
        return ChapterID;
    }

    public String getOffset() {
        return Offset;
    }
}
