package unnamed

import android.graphics.Rect
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.Density

/**
 * Where the camera result's picture sits: when the page shows in the orientation the photo was
 * taken in (layoutType 0 is portrait), the picture keeps the camera preview's margins (pixels), so
 * it appears where the preview was; otherwise, or without margins, it takes the whole area.
 */
fun resultContentPadding(density: Density, layoutType: Int, isPortrait: Boolean, margins: Rect?): PaddingValues {
    if (margins == null || (layoutType == 0) != isPortrait) return PaddingValues()
    return with(density) {
        PaddingValues(
            start = margins.left.toDp(),
            top = margins.top.toDp(),
            end = margins.right.toDp(),
            bottom = margins.bottom.toDp()
        )
    }
}
