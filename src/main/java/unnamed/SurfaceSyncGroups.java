/*
 * Creates a new android.window.SurfaceSyncGroup with the given name on each call.
 */
package unnamed;

import android.window.SurfaceSyncGroup;

public final class SurfaceSyncGroups {
    public static SurfaceSyncGroup create(String name) {
        return new SurfaceSyncGroup(name);
    }
}
