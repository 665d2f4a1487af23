package unnamed

import androidx.compose.ui.unit.IntSize
import com.ralbenex.exporter.R

/**
 * 表示一个选项
 *
 * @param value Size Value
 */
class SaveSizeOption(
    value: IntSize,
    hasDefaultOption: Boolean = true,
) : SaveSizeItem(
    StringResolver3.fromResId(R.string.save_size_max),
    value,
    if (hasDefaultOption) DefaultOptionValue() else null,
)
