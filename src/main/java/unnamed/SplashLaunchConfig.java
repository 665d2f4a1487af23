/*
 * Reads the first-splash mode from EffectSettings and boxes it as a long through SplashMode. Each
 * feature query passes that long to one SplashMode predicate. Every query recomputes the mode, so
 * a change in settings shows on the next call. It also writes and reads a boolean intent extra for
 * the first launch, and hands out the subscription fragment from a delegate only when the mode
 * enables it and the delegate is ready, logging each outcome.
 */
package unnamed;

import android.content.Intent;

import androidx.compose.runtime.internal.StabilityInferred;

import me.yokeyword.fragmentation.SupportFragment;

@StabilityInferred(parameters = 1)
public final class SplashLaunchConfig {

    @NonNull
    public static final SplashLaunchConfig INSTANCE = new SplashLaunchConfig();

    /**
     * 首次启动。
     */
    @NonNull
    public static final String FIRST_LAUNCH_KEY = "FIRST_LAUNCH";

    public static final int CURRENT_VERSION = 3;

    public static final int $stable = 0;

    /**
     * 获取启动模式。
     *
     * @return [SplashMode] 的 Long 形式
     */
    public final long getLaunchTime() {
        // Returns the boxed splash mode, not a time; every check below starts from this value.
        return SplashMode.Companion.box(EffectSettings.INSTANCE.getFirstSplashMode());
    }

    /**
     * 当前模式是否启用新开屏订阅。
     */
    public final boolean isFirstLaunch() {
        // True when the mode enables the new open-screen subscription; showSplashIfReady and
        // createSubscriptionFragment both gate on this.
        return SplashMode.enablesNewOpenScreenSubscription(getLaunchTime());
    }

    public final boolean hasFirstLaunchExtra(@NonNull Intent intent) {
        // A missing extra reads as false.
        return intent.getBooleanExtra(FIRST_LAUNCH_KEY, false);
    }

    public final boolean isSplashEnabled() {
        return SplashMode.showsSubscribePageOnFirstLaunch(getLaunchTime());
    }

    public final boolean isSplashShown() {
        return SplashMode.showsTripleGuidePage(getLaunchTime());
    }

    public final boolean isNewUserMode() {
        return SplashMode.showsWelcomePage(getLaunchTime());
    }

    public final int getModeCode(int fallback) {
        // Converts only the given int; the current mode is not consulted, and the same holds for
        // getModeTime.
        return SplashMode.Companion.toModeCode(fallback);
    }

    public final long getModeTime(int fallback) {
        return SplashMode.Companion.box(fallback);
    }

    public final void showSplashIfReady(@Nullable NewOpenScreenSubscriptionDelegate delegate) {
        // prepare runs only when the mode enables the subscription, and a null delegate is
        // ignored.
        if (!isFirstLaunch()) return;

        if (delegate != null) {
            delegate.prepare();
        }
    }

    @NonNull
    public final Intent markFirstLaunch(@NonNull Intent intent, boolean isFirstLaunch) {
        // With false the intent comes back unchanged, so no extra is written and
        // hasFirstLaunchExtra reads false.
        if (!isFirstLaunch) {
            return intent;
        }

        return intent.putExtra(FIRST_LAUNCH_KEY, true);
    }

    @Nullable
    public final SupportFragment createSubscriptionFragment(@Nullable NewOpenScreenSubscriptionDelegate delegate) {
        logInfo("SplashConfig",
                "Trying to get new open screen subscription fragment instance, delegate is " +
                        (delegate == null ? "null" : "not null") + ", current mode =" + SplashMode.toString(INSTANCE.getLaunchTime()));

        // Checks run in order: delegate present, mode enabled, delegate ready; each failing step
        // logs and returns null.
        if (delegate == null) {
            logWarn("SplashConfig", "NewOpenScreenSubscriptionDelegate is null, cannot create subscription fragment");
            return null;
        }

        if (!isFirstLaunch()) {
            logInfo("SplashConfig",
                    "New open screen subscription is not enabled in current mode, cannot create subscription fragment");
            return null;
        }

        if (delegate.isReady()) {
            logInfo("SplashConfig", "New open screen subscription is ready, creating subscription fragment");
            return delegate.createFragment();
        }

        logInfo("SplashConfig", "NewOpenScreenSubscriptionDelegate is not ready, cannot create subscription fragment");
        return null;
    }

    private static void logInfo(String tag, String message) {
        log(false, tag, message);
    }

    private static void logWarn(String tag, String message) {
        log(true, tag, message);
    }

    // 以当前日志配置输出一条日志，之后若配置未被他处改动则恢复原值。
    private static void log(boolean warn, String tag, String message) {
        LogUtils logger = LogUtils.INSTANCE;
        int methodOffset = logger.getConfig().getMethodOffset();
        int methodCount = logger.getConfig().getMethodCount();
        // With logging disabled it returns before touching the method offset or count.
        if (!logger.getConfig().isEnabled()) {
            return;
        }
        int previousOffset;
        int previousCount;
        synchronized (logger.getConfig()) {
            previousOffset = logger.getConfig().getMethodOffset();
            previousCount = logger.getConfig().getMethodCount();
        }
        logger.getConfig().setMethodOffset(methodOffset);
        logger.getConfig().setMethodCount(methodCount);
        // The finally block runs even if the log call throws, so the restore step is still
        // attempted.
        try {
            if (warn) {
                LogUtils.w(tag, message);
            } else {
                LogUtils.i(tag, message);
            }
        } finally {
            synchronized (logger.getConfig()) {
                if (logger.getConfig().getMethodOffset() == methodOffset
                        && logger.getConfig().getMethodCount() == methodCount) {
                    logger.getConfig().setMethodOffset(previousOffset);
                    logger.getConfig().setMethodCount(previousCount);
                }
            }
        }
    }
}
