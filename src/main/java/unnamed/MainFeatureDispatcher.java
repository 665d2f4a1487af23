/*
 * Routes taps on featured home-screen items to the matching screen opener on a MainFragment. The
 * constructor stores the fragment and an optional GuideState, and takes the item list from
 * FeatureItems once. dispatchFeature ignores a tap when BaseActivity reports a fast click, then
 * switches on the item id string.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.base.activity.BaseActivity;
import com.ralbenex.telsatec.mainfragment.MainFragment;

import java.util.List;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class MainFeatureDispatcher implements GuideListener {

    /**
     * May be null. Every branch of dispatchFeature checks it, so without a fragment all taps do
     * nothing.
     */
    @Nullable
    public final MainFragment fragment;

    @Nullable
    public final GuideState environment;

    @NonNull2
    public final List<FeaturedFeatureItem> items;
    public static final int stability = 8;

    @Override
    public void release() {
        GuideListener.super.release();
    }

    public MainFeatureDispatcher(@Nullable MainFragment mainFragment, @Nullable GuideState guideState) {
        this.fragment = mainFragment;
        this.environment = guideState;
        // The list reference is fetched once here and handed out unchanged by getItems.
        this.items = FeatureItems.getFeatureItems();
    }

    @NonNull2
    public final List<FeaturedFeatureItem> getItems() {
        return this.items;
    }

    @Nullable
    public final GuideState getEnvironment() {
        return this.environment;
    }

    public final void dispatchFeature(@NonNull2 String id) {
        // When isFastClick reports true, the tap is dropped before the id is even looked at.
        if (BaseActivity.Companion.isFastClick()) {
            return;
        }
        // Only these three ids do anything, and each opener receives 0 and an empty string. Any
        // other id falls through with no effect.
        switch (id) {
            case "MainFeaturePhotoEraser":
                MainFragment mainFragment = this.fragment;
                if (mainFragment != null) {
                    mainFragment.openPhotoEraser(0, "");
                    break;
                }
                break;
            case "MainFeatureFaceReshape":
                MainFragment mainFragment3 = this.fragment;
                if (mainFragment3 != null) {
                    mainFragment3.openFaceReshape(0, "");
                    break;
                }
                break;
            case "MainFeaturePhotoFix":
                MainFragment mainFragment4 = this.fragment;
                if (mainFragment4 != null) {
                    mainFragment4.openPhotoFix(0, "");
                    break;
                }
                break;
        }
    }
}
