package www.weplat.linjie.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
