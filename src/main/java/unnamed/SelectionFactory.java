/*
 * Builds an AccessibilityNodeInfo.Selection by passing the start and end positions unchanged.
 */
package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

public final class SelectionFactory {
    public static AccessibilityNodeInfo.Selection createSelection(
            AccessibilityNodeInfo.SelectionPosition start, AccessibilityNodeInfo.SelectionPosition end) {
        return new AccessibilityNodeInfo.Selection(
                start, end);
    }
}
