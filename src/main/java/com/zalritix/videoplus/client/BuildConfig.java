package com.zalritix.videoplus.client;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
