/*
 * Forwards a Duration to the node's platform setter for the minimum gap between content-change
 * events.
 */
package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

import java.time.Duration;

/**
 * AccessibilityNodeInfo 辅助方法。
 */
public final class AccessibilityNodeHelper {
    //region public 方法

    public static void setContentChangeDelay(AccessibilityNodeInfo node,Duration ms) {
        node.setMinDurationBetweenContentChanges(ms);
    }
}
