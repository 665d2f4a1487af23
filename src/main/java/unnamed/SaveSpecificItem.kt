package unnamed

import androidx.compose.ui.unit.IntSize
import com.ralbenex.exporter.R

/**
 * 指定分辨率
 */
class SaveSpecificItem(id: IntSize, hasDefaultOption: Boolean) : SaveSizeItem(
    StringResolver3.fromResId(R.string.save_specific),
    size = id,
    content = if (hasDefaultOption) DefaultOptionValue() else null
)
