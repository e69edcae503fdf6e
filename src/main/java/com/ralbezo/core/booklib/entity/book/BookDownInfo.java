package com.ralbezo.core.booklib.entity.book;

/**
 * Download info of a book (getbookdowninfo).
 */
public class BookDownInfo {
}
