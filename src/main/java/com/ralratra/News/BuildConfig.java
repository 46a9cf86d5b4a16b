package com.ralratra.News;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
