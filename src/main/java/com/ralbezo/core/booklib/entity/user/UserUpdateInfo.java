package com.ralbezo.core.booklib.entity.user;

/**
 * What the profile screen may change (getuserupdateinfo).
 */
public class UserUpdateInfo {
}
