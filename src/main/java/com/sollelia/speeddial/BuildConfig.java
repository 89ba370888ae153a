package com.sollelia.speeddial;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
