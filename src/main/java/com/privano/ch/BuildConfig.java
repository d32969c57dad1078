package com.privano.ch;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
