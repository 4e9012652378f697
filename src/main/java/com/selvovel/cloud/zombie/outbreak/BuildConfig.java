package com.selvovel.cloud.zombie.outbreak;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
