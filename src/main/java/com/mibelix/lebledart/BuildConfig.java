package com.mibelix.lebledart;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
