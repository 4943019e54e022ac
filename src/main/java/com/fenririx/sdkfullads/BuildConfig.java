package com.fenririx.sdkfullads;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
