/*
 * Decides, for each ad display position, whether a native ad, a banner ad or nothing goes into a
 * FrameLayout, and then fills it. showAd asks resolveAdHelper for an action, which checks
 * isNativeAllowed before isBannerAllowed, so native wins if both would pass. The chosen static
 * show method is wrapped in a function of the container. Each show call builds a new helper and
 * passes it a background drawable, plus a unit id for native or a display type for banner, all
 * picked from the position. The checks rest on the AppFeatures native flag and on AdStateManager's
 * region check and ad-state value.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.compose.ui.unit.AndroidDensity_androidKt;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.Dp;

import com.ralbenex.bannerad.NativeAdHelper;
import com.ralbenex.commont.ad.AdDisplayPosition;
import com.ralbenex.commont.ad.BannerAdHelper;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.Nullable;

public final class AdShowHelper {

    @NonNull2
    public static final AdShowHelper instance = new AdShowHelper();

    /**
     * Computed once, on the first getPrimaryUnitId call, from loadPrimaryUnitId; Kotlin's default
     * lazy is synchronized, so concurrent first reads share one value.
     */
    @NonNull2
    public static final Lazy primaryUnitIdLazy =
            LazyKt.lazy(AdShowHelper::loadPrimaryUnitId);

    @NonNull2
    public static final Lazy secondaryUnitIdLazy =
            LazyKt.lazy(AdShowHelper::loadSecondaryUnitId);

    /**
     * Returns null when neither ad kind applies or when a check throws; the exception is logged
     * under the tag and never reaches the caller.
     */
    @Nullable
    public final Function1<FrameLayout, Unit> resolveAdHelper(
            @NonNull2 Context context,
            @NonNull2 AdDisplayPosition scene
    ) {
        String tag = "AdNativeShowHelper";
        try {
            if (isNativeAllowed(context, scene)) {
                return w -> AdShowHelper.showNativeAd(scene, w);
            }

            if (isBannerAllowed(context, scene)) {
                return w -> AdShowHelper.showBannerAd(scene, w);
            }

            return null;
        } catch (Exception e) {
            String message = e.getMessage();
            Log.w(tag, "getAdHelper {" + scene + "} error: " + message, e);
            return null;
        }
    }

    /**
     * Returns Unit.INSTANCE so it fits the Function1 that resolveAdHelper hands out; the
     * background is built from the container's own context.
     */
    public static Unit showNativeAd(
            AdDisplayPosition scene,
            FrameLayout container
    ) {
        new NativeAdHelper().setupAdView(
                container,
                0,
                instance.selectNativeUnitId(scene),
                instance.createNativeBackground(container.getContext(), scene)
        );
        return Unit.INSTANCE;
    }

    public static Unit showBannerAd(
            AdDisplayPosition scene,
            FrameLayout container
    ) {
        new BannerAdHelper().attachToLayout(
                container,
                instance.getDisplayType(scene),
                instance.createBannerBackground(container.getContext(), scene)
        );
        return Unit.INSTANCE;
    }

    public static String loadPrimaryUnitId() {
        return "ca-app-pub-0000000000000000/1111111111";
    }

    public static String loadSecondaryUnitId() {
        return "ca-app-pub-0000000000000000/2222222222";
    }

    public final String getPrimaryUnitId() {
        return (String) primaryUnitIdLazy.getValue();
    }

    public final String getSecondaryUnitId() {
        return (String) secondaryUnitIdLazy.getValue();
    }

    /**
     * MainFloat maps to 1 and every other position to 0; showBannerAd passes this straight to
     * BannerAdHelper.
     */
    public final int getDisplayType(AdDisplayPosition scene) {
        return scene == AdDisplayPosition.MainFloat ? 1 : 0;
    }

    public final Drawable createBannerBackground(
            Context context,
            AdDisplayPosition scene
    ) {
        // Example: with a density of 2.0, each 8dp value below becomes 16f pixels.
        Density density = AndroidDensity_androidKt.Density(context);
        if (scene == AdDisplayPosition.MainFloat) {
            return new RoundedBackgroundDrawable(
                    0f,
                    density.toPx_0680j_4(Dp.constructor_impl(8f)),
                    0f,
                    0f,
                    Color.parseColor("#D5D5D5"),
                    Color.WHITE
            );
        }
        // Positions other than MainFloat, MainFix and MainYouPhoto get no background.
        if (scene != AdDisplayPosition.MainFix && scene != AdDisplayPosition.MainYouPhoto)
            return null;
        return new RoundedBackgroundDrawable(
                0f,
                density.toPx_0680j_4(Dp.constructor_impl(8f)),
                0f,
                density.toPx_0680j_4(Dp.constructor_impl(8f)),
                Color.parseColor("#D5D5D5"),
                Color.WHITE
        );
    }

    public final String selectNativeUnitId(AdDisplayPosition scene) {
        // Debug builds use the fixed id below whatever the position.
        if (AppFeatures.isDebugBuildCached()) {
            return "ca-app-pub-3940256099942544/2247696110";
        }
        // MainYouPhoto takes the primary id; every other position takes the secondary one.
        return scene == AdDisplayPosition.MainYouPhoto
                ? getPrimaryUnitId()
                : getSecondaryUnitId();
    }

    public final Drawable createNativeBackground(
            Context context,
            AdDisplayPosition scene
    ) {
        Density density = AndroidDensity_androidKt.Density(context);
        if (scene == AdDisplayPosition.MainFloat) {
            return new RoundedBackgroundDrawable(
                    0f,
                    density.toPx_0680j_4(Dp.constructor_impl(8f)),
                    0f,
                    0f,
                    Color.parseColor("#D5D5D5"),
                    Color.WHITE
            );
        }
        // Only MainFloat gets a native background; other positions pass null.
        return null;
    }

    public final boolean isBannerAllowed(
            Context context,
            AdDisplayPosition scene
    ) {
        // When the native flag is off, MainFloat may show a banner with no state or region check,
        // and every other position gets none.
        boolean disableRegionCheck = !AppFeatures.isNativeAdEnabled();
        if (disableRegionCheck) {
            return scene == AdDisplayPosition.MainFloat;
        }
        // With the flag on, a MainFloat banner needs ad state 1 and a failed region check, while
        // state 0 is what isNativeAllowed wants, so for MainFloat the two never both hold.
        // Example: state 1 and outside the region gives a banner.
        return scene == AdDisplayPosition.MainFloat
                && AdStateManager.instance.getNativeOrBannerAdState2() == 1
                && !AdStateManager.instance.isInAllowedRegion(context);
    }

    public final boolean isNativeAllowed(
            Context context,
            AdDisplayPosition scene
    ) {
        if (!AppFeatures.isNativeAdEnabled())
            return false;
        // MainYouPhoto and MainFix sit on opposite sides of the region check, so for a given
        // region result exactly one of them is allowed a native ad.
        switch (scene) {
            case MainYouPhoto:
                return !AdStateManager.instance.isInAllowedRegion(context);
            case MainFix:
                return AdStateManager.instance.isInAllowedRegion(context);
            case MainFloat:
                return AdStateManager.instance.getNativeOrBannerAdState2() == 0
                        && !AdStateManager.instance.isInAllowedRegion(context);
            default:
                return false;
        }
    }

    public final void showAd(
            @NonNull2 FrameLayout container,
            @NonNull2 AdDisplayPosition scene
    ) {
        Context context = container.getContext();
        // A null action means no ad, and the container is left untouched.
        Function1<FrameLayout, Unit> action = resolveAdHelper(context, scene);
        if (action != null) {
            action.invoke(container);
        }
    }
}
