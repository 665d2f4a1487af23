/*
 * Static helper that builds an AccessibilityNodeInfo.SelectionPosition for a view from its start
 * and end selection offsets.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public final class SelectionPositionFactory2 {

    public static AccessibilityNodeInfo.SelectionPosition createSelectionPosition(View inView, int selectionStart, int selectionEnd) {
        return new AccessibilityNodeInfo.SelectionPosition(inView, selectionStart, selectionEnd);
    }
}
