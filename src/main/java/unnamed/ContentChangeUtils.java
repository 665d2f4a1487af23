/*
 * Reads the minimum duration set between content-change events on an accessibility node and
 * returns it unchanged.
 */
package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

import java.time.Duration;

public final class ContentChangeUtils {
  public static Duration getMinContentChangeDuration(AccessibilityNodeInfo src) {
    return src.getMinDurationBetweenContentChanges();
  }
}
