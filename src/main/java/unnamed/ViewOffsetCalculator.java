/*
 * Computes a long offset from a view, rect, time, vertical delta and mode.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

public interface ViewOffsetCalculator {
    long computeOffset(View view, Rect rect, long time, int deltaY, int mode);
}
