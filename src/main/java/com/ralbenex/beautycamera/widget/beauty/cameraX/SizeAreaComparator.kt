/*
 * Holds a comparator that orders Size values by pixel area, width times height.
 */
package com.ralbenex.beautycamera.widget.beauty.cameraX

import android.util.Size
import java.util.Comparator

private class SizeAreaComparator<T> : Comparator<Size> {
    override fun compare(o1: Size, o2: Size): Int {
        // For example, 1920x1080 (2,073,600) sorts after 1280x720 (921,600).
        return compareValues(o1.width * o1.height, o2.width * o2.height)
    }
}
