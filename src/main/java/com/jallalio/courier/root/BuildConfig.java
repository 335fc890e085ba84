package com.jallalio.courier.root;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
