package unnamed

import com.ralbenex.exporter.R

/**
 * 指定分辨率
 */
class SaveSpecificItem(id: Long, hasDefaultOption: Boolean) : SaveSizeItem(
    StringResolver3.fromResId(R.string.save_specific),
    id = id,
    resolution = if (hasDefaultOption) DefaultOptionValue() else null
)
