package com.ralbezo.core.booklib.entity.user;

/**
 * A lottery's result (userluckresult).
 */
public class UserLuckResult {
}
