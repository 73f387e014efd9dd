package com.lordalix;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
