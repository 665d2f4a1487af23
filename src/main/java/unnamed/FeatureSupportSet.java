/*
 * Tracks which MergePathsLevel values are enabled, refusing with a warning any level above the
 * running SDK. setFeatureEnabled returns whether the set changed, so enabling twice or disabling
 * an absent level gives false.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Build;

import java.util.HashSet;

public class FeatureSupportSet {

    public final HashSet<MergePathsLevel> features = new HashSet<>();

    @SuppressLint("DefaultLocale")
    public boolean setFeatureEnabled(MergePathsLevel level, boolean enabled) {
        if (enabled) {
            if (Build.VERSION.SDK_INT < level.level) {
                Logger2.warning(String.format("%s is not supported pre SDK %d", level.name(), level.level));
                return false;
            }
            return features.add(level);
        }
        return features.remove(level);
    }

    public boolean isFeatureEnabled(MergePathsLevel level) {
        return features.contains(level);
    }
}
