package com.ralbezo.core.booklib.entity.user;

/**
 * A reading font (getfontlist, getdefaultfont).
 */
public class FontItem {
}
