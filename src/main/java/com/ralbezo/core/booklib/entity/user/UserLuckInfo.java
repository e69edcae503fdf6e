package com.ralbezo.core.booklib.entity.user;

/**
 * A lottery's info (getluckinfo).
 */
public class UserLuckInfo {
}
