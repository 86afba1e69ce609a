package com.amazon.tv;

/**
 * Stand-in for the TV launcher library's settings: the signed-in account's directed id, from the
 * system property "amazon.account" that a run sets; null when none is signed in.
 */
public class LauncherLibrarySettings {

    private static final LauncherLibrarySettings INSTANCE = new LauncherLibrarySettings();

    public static LauncherLibrarySettings getInstance() {
        return INSTANCE;
    }

    public String getAmazonAccount() {
        return System.getProperty("amazon.account");
    }
}
