/*
 * A SaveSizeItem labelled with the custom-save string resource for the given size.
 */
package unnamed

import androidx.compose.ui.unit.IntSize
import com.ralbenex.exporter.R

class SaveCustomItem (id: IntSize): SaveSizeItem(
    StringResolver3.fromResId(R.string.save_custom), id
)
