package com.amazon.bueller.csapp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
