/*
 * Serializable page data. IndexDataHandleHelper shows Books first and then Links as one run of
 * parts, and treats a null list there as empty.
 */
package com.ralbezo.core.booklib.entity.sc;

import com.ralbezo.core.booklib.entity.BookShelfTopRecom;
import com.ralbezo.core.booklib.entity.LeduBookInfo;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the site: its title, its books and links, and the page's own parameters
 * ("booktype=..&bookid=..&bookname=..&bookimg=..").
 */
public class IndexData implements Serializable {
    private String Title;
    /**
     * Starts as an empty string, unlike Title, Books and Links, which start null.
     */
    private String PagePlusData = "";
    private List<LeduBookInfo> Books;
    private List<BookShelfTopRecom> Links;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getPagePlusData() {
        return PagePlusData;
    }

    public void setPagePlusData(String pagePlusData) {
        PagePlusData = pagePlusData;
    }

    public List<LeduBookInfo> getBooks() {
        return Books;
    }

    public void setBooks(List<LeduBookInfo> books) {
        Books = books;
    }

    public List<BookShelfTopRecom> getLinks() {
        return Links;
    }

    public void setLinks(List<BookShelfTopRecom> links) {
        Links = links;
    }
}
