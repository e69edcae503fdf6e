package com.ralbezo.core.booklib.entity.book;

/**
 * Download data of a book (getbookdowndata).
 */
public class BookDownDataInfo {
}
