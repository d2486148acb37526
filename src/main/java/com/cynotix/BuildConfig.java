package com.cynotix;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
