/*
 * An event that carries a camera follow flag. It reports the flag through extras() and pushes it,
 * along with the derived per-axis fix flags, to native attributes when changed through setFollow.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class CameraFollowParams extends BaseEvent2 {
    /**
     * Assigning this public field directly changes extras() but skips the native updates; only
     * setFollow does both.
     */
    public boolean follow = true;

    public CameraFollowParams(@NonNull2 BundleInfo bundleInfo) {
        super(bundleInfo);
    }

    @Override
    @NonNull2
    public LinkedHashMap<String, Object> extras() {
        LinkedHashMap<String, Object> linkMap = new LinkedHashMap<>();
        linkMap.put("{\"thing\":\"<global>\",\"param\":\"follow\"}", follow);
        return linkMap;
    }

    public final boolean isFollow() {
        return follow;
    }

    public final void setFollow(boolean follow) {
        this.follow = follow;
        // The fix flags are always the inverse of follow. For example, follow=false writes 0.0 for
        // follow and 1.0 for is_fix_x, is_fix_y, is_fix_z and fix_rotation.
        setNativeAttribute("{\"thing\":\"<global>\",\"param\":\"follow\"}", follow ? 1.0 : 0.0);
        setNativeAttribute("{\"thing\":\"<global>\",\"param\":\"is_fix_x\"}", follow ? 0.0 : 1.0);
        setNativeAttribute("{\"thing\":\"<global>\",\"param\":\"is_fix_y\"}", follow ? 0.0 : 1.0);
        setNativeAttribute("{\"thing\":\"<global>\",\"param\":\"is_fix_z\"}", follow ? 0.0 : 1.0);
        setNativeAttribute("fix_rotation", follow ? 0.0 : 1.0);
    }


}
