package net.dortavel.LArcOfficial;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
