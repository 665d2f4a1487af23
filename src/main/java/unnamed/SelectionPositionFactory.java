/*
 * Constructs an AccessibilityNodeInfo.SelectionPosition from a view and an int, passing both
 * through unchanged.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public final class SelectionPositionFactory {
    public static AccessibilityNodeInfo.SelectionPosition newSelectionPosition(View view, int i) {
        return new AccessibilityNodeInfo.SelectionPosition(view, i);
    }
}
