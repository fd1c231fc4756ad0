package com.valrivio.oc18.mobile;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
