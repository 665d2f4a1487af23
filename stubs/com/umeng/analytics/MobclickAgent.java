// Stand-in for the Umeng share/analytics SDK (com.umeng), which no registry here serves: sign-in and
// sharing through it are not available, so every request ends in onError; configuration is accepted
// and has no effect.
package com.umeng.analytics;

public final class MobclickAgent {
    public enum PageMode { AUTO }

    private MobclickAgent() {
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
