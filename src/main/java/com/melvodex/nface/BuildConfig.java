package com.melvodex.nface;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
