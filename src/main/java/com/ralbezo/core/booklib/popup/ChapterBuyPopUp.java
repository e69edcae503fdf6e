package com.ralbezo.core.booklib.popup;

/**
 * Type of ChapterBuyActivity.instance; the purchase itself is ChapterBuyActivity.
 */
public class ChapterBuyPopUp {
}
