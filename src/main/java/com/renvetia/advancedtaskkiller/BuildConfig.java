package com.renvetia.advancedtaskkiller;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
