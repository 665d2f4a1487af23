/*
 * Settings row for the watermark yes/no choice. Its label follows the given status, and that
 * status is kept as the payload.
 */
package unnamed

import com.ralbenex.exporter.R

class WatermarkSwitchItem(
    status : Boolean,
    composableContent : ComposableContent? = null,
) :GroupItem<Boolean>(
    StringResolver3.fromResId(if (status) R.string.save_yes else R.string.save_no),
    null,
    StringResolver3.fromResId(R.string.save_watermark_description),
    composableContent,
    status
) {
    /**
     * Equality and hash use only the payload, so items with the same status are equal whatever
     * content they carry.
     */
    override fun equals(other: Any?): Boolean =
        other is WatermarkSwitchItem && other.payload == payload

    override fun hashCode(): Int = payload.hashCode()
}
