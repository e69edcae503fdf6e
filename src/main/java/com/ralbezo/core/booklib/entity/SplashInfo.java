package com.ralbezo.core.booklib.entity;

/**
 * Start-up image info (getsplashinfo).
 */
public class SplashInfo {
}
