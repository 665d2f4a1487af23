/*
 * A save-size entry labelled with the normal-size string resource and carrying the given size.
 */
package unnamed

import androidx.compose.ui.unit.IntSize
import com.ralbenex.exporter.R

class NormalSizeOption(size: IntSize) : SaveSizeItem(
    StringResolver3.fromResId(R.string.save_size_normal),
    size
)
