package com.ralbezo.core.booklib.entity.ad;

/**
 * The ad of the settings screen (getsettingad).
 */
public class AppSettingAdInfo {
}
