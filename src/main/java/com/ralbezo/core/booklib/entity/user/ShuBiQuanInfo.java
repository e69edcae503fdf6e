package com.ralbezo.core.booklib.entity.user;

/**
 * A book-coin voucher (getusershubiquaninfo).
 */
public class ShuBiQuanInfo {
}
