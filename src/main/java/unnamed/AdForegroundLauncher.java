/*
 * Tracks whether the app is in the foreground by counting activities between their start and stop
 * callbacks. When the last activity stops, it stores the time and the VIP flag from VipManager.
 * When the first activity starts again, it checks the interval, premium status, the current ad
 * provider and the elapsed time. If all of these pass, it opens SplashActivity with the extra
 * "ads" set to true. The launch happens only on the 0-to-1 transition of the counter, so moving
 * between activities inside the app never triggers it.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;

import com.belroro.ads.AdsUtils;
import com.ralbenex.telsatec.SplashActivity;

import kotlin.Lazy;
import kotlin.LazyKt;

@StabilityInferred(parameters = 0)
public final class AdForegroundLauncher implements Application.ActivityLifecycleCallbacks {
    public static final int $stable = 8;

    /**
     * Minimum time in milliseconds the app must stay in the background, measured against
     * backgroundTimestamp.
     */
    public long intervalMillis;
    /**
     * Number of activities currently started; zero means no activity is visible.
     */
    public int startedCount;
    /**
     * Starts at 0, so on the very first start the elapsed-time check passes for any realistic
     * interval; the SplashActivity exclusion then decides whether a launch happens.
     */
    public long backgroundTimestamp;
    public boolean wasVipAtBackground;

    /**
     * Caches the result of isEnabled, which always returns true, on first read.
     */
    @NonNull2
    public final Lazy isAdsEnabled;

    public static boolean checkEnabled(AdForegroundLauncher launcher) {
        return launcher.isEnabled();
    }

    public AdForegroundLauncher(long intervalMillis) {
        this.intervalMillis = intervalMillis;
        // The lambda runs once, on the first checkAdsEnabled call, and its value is reused
        // afterwards.
        this.isAdsEnabled = LazyKt.lazy(() -> checkEnabled(this));
    }

    public final long getIntervalMillis() {
        return this.intervalMillis;
    }

    public final void setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public final boolean checkAdsEnabled() {
        return ((Boolean) this.isAdsEnabled.getValue()).booleanValue();
    }

    public final boolean isEnabled() {
        return true;
    }

    /**
     * Either the ad-free feature or the EffectSettings flag suppresses the launch in
     * onActivityStarted.
     */
    public final boolean isPremium() {
        if (AppFeatures.isAdFree()) {
            return true;
        }
        return EffectSettings.INSTANCE.isNoShowOs();
    }

    /**
     * Returns true for a non-positive interval, which turns the launch off. The launch in
     * onActivityStarted runs only while this is false.
     */
    public final boolean shouldShowSplashAd() {
        if (this.intervalMillis <= 0) {
            return true;
        }
        // With checkAdsEnabled always true, the result equals wasVipAtBackground. For example,
        // interval 30000 and not VIP gives false, which allows the launch.
        return checkAdsEnabled() && this.wasVipAtBackground;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityCreated(@NonNull2 Activity activity, @Nullable3 Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStarted(@NonNull2 Activity activity) {
        // The count is raised before the checks, so only the start that follows a zero count can
        // launch the splash.
        int previousCount = this.startedCount;
        this.startedCount = previousCount + 1;
        // Returning to the foreground after the interval opens the splash screen with an ad
        if (previousCount == 0 && !shouldShowSplashAd() && !isPremium() && AdsUtils.getCurrentAds() != null) {
            AdsUtils.BaseAds baseAdsCurrentAds = AdsUtils.getCurrentAds();
            // Example: background at t=1000, start at t=31000, interval 30000 gives 30000 >=
            // 30000, so it launches. Excluding SplashActivity keeps the splash from opening on top
            // of itself.
            if (baseAdsCurrentAds.isInfoFlowSupported() && System.currentTimeMillis() - this.backgroundTimestamp >= this.intervalMillis && !(activity instanceof SplashActivity)) {
                Intent intent = new Intent(activity, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ads", true);
                // A failed start is only printed; startedCount is already updated, so the counting
                // stays paired.
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStopped(@NonNull2 Activity activity) {
        int remainingCount = this.startedCount - 1;
        this.startedCount = remainingCount;
        // The timestamp and VIP flag are sampled only when the last visible activity stops.
        if (remainingCount == 0) {
            this.backgroundTimestamp = System.currentTimeMillis();
            this.wasVipAtBackground = VipManager.Companion.getInstance().isVip();
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityResumed(@NonNull2 Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPaused(@NonNull2 Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivitySaveInstanceState(@NonNull2 Activity activity, @NonNull2 Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityDestroyed(@NonNull2 Activity activity) {
    }
}
