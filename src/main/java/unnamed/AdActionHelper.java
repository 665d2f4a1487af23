/*
 * Records ad display events through one shared helper. showBannerAd and showInterstitialAd each
 * pass trackAction a type string and a lambda, and the lambda writes the ad position into the
 * event's bundle. fillBundle writes the base parameters before the extra ones.
 */
package unnamed;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;

import java.util.Objects;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 1)
public final class AdActionHelper implements ActionBase, ActionBundleSource {

    public static final int stabilityVersion = 0;
    @NotNull
    public static final AdActionHelper instance = new AdActionHelper();

    @NotNull
    public static final String actionName = "ad_action";

    @NotNull
    public static final String adTypeKey = "广告类型";

    @NotNull
    @Override
    public String getActionName() {
        return actionName;
    }

    @Override
    public boolean isIgnored() {
        return false;
    }

    @NotNull
    @Override
    public String getStateName() {
        // The state name is the ad-type key constant, not the action name, so the two getters
        // return different strings.
        return adTypeKey;
    }

    // Adds the base parameters first, then the extra ones.
    public void fillBundle(@NotNull Bundle bundle) {
        putBaseParams(bundle);
        putExtraParams(bundle);
    }

    public final void showBannerAd(@NotNull String adPosition) {

        // Throws NullPointerException before trackAction is reached, so a null position records no
        // event.
        Objects.requireNonNull(adPosition, "adPosition is null");

        // Banner and interstitial events write the position under the same key. Only the type
        // string passed to trackAction differs.
        trackAction("横幅广告", bundle -> putBannerPosition(adPosition, bundle));
    }

    public final void showInterstitialAd(@NotNull String adPosition) {

        Objects.requireNonNull(adPosition, "adPosition is null");

        trackAction("插屏广告", bundle -> putInterstitialPosition(adPosition, bundle));
    }

    /**
     * Returns Unit.INSTANCE so the lambda in showBannerAd yields the value a Kotlin function type
     * expects. The interstitial variant does the same.
     */
    public static Unit putBannerPosition(String adPosition, Bundle b) {
        b.putString("广告位置", adPosition);
        return Unit.INSTANCE;
    }

    public static Unit putInterstitialPosition(String adPosition, Bundle b) {
        b.putString("广告位置", adPosition);
        return Unit.INSTANCE;
    }
}
