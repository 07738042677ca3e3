package com.galbelia.mm;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
