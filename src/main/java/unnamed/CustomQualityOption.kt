package unnamed

import com.ralbenex.exporter.R

/**
 * The user-chosen quality entry; like SaveQualityOption, [locked] attaches the VIP tag.
 */
class CustomQualityOption(payload: Int, locked: Boolean) : GroupItem<Int>(
    StringResolver3.fromResId(R.string.save_quality_custom),
    StringResolver3.fromString(payload.toString()),
    StringResolver3.fromResId(R.string.save_quality_description),
    if (locked) DefaultOptionValue() else null,
    payload
) {
    fun withSelected(selected: Boolean): CustomQualityOption = CustomQualityOption(payload, selected)
}
