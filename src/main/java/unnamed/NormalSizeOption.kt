package unnamed

import com.ralbenex.exporter.R

/**
 * The label is resolved once at construction, and size is passed through unchanged.
 */
class NormalSizeOption(size: Long) : SaveSizeItem(
    StringResolver3.getString(R.string.save_size_normal),
    size
)
