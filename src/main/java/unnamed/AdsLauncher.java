/*
 * Static entry points for showing ads from a BaseActivity or BaseFragment, with or without an
 * AdsUtils.InteractionListener. The listener-free calls go through a $default helper that takes a
 * bit mask, clears the listener when bit 0 is set, then hands off to the matching WithListener
 * method.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import com.belroro.ads.AdsUtils;
import com.ralbenex.commont.base.activity.BaseActivity;
import com.ralbenex.commont.base.fragment.BaseFragment;

import kotlin.jvm.JvmOverloads;
import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 1)
public final class AdsLauncher {
    public static final int stabilityFlags = 0;

    @NonNull2
    public static final AdsLauncher instance = new AdsLauncher();

    @JvmStatic
    @JvmOverloads
    public static final void showFragmentAdsWithListener(@NonNull2 BaseFragment<?> fragment, @Nullable AdsUtils.InteractionListener listener){

    }


    @JvmStatic
    @JvmOverloads
    public static final void showActivityAdsWithListener(@NonNull2 BaseActivity<?> activity, @Nullable  AdsUtils.InteractionListener listener){

    }

    /**
     * Default-argument bridge: with i = 1, 1 & 1 is nonzero, so the listener becomes null whatever
     * was passed; obj is never read.
     */
    public static void showActivityAds$default(BaseActivity baseActivity, AdsUtils.InteractionListener interactionListener, int i, Object obj) {
        if ((i & 1) != 0)
            interactionListener = null;

        showActivityAdsWithListener(baseActivity, interactionListener);
    }

    @JvmStatic
    @JvmOverloads
    public static final void showActivityAds(@NonNull2 BaseActivity<?> activity){

        // Mask 1 forces the listener slot to null inside the helper.
        showActivityAds$default(activity,null,1,null);
    }


    @JvmStatic
    @JvmOverloads
    public static  final void showFragmentAds(@NonNull2 BaseFragment<?> fragment){

        AdsLauncher.showFragmentAds$default(fragment, null,1,null);

    }

    public static void showFragmentAds$default(BaseFragment baseFragment, AdsUtils.InteractionListener interactionListener, int i, Object obj) {
        if ((i & 1) != 0) {
            interactionListener = null;
        }
        showFragmentAdsWithListener(baseFragment, interactionListener);
    }

}
