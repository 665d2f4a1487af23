package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One body-reshape option of the reshape bar (ReshapeItemList builds them). [kind] 1 marks the
 * options the bar crowns as paid and whose non-zero values make the selection count as active;
 * a bidirectional option's slider runs from -1 to 1, the others from 0 to 1.
 */
class IntensityOption(
    private val id: Int,
    @StringRes private val labelRes: Int,
    @DrawableRes private val iconRes: Int,
    private val kind: Int,
    private val bidirectional: Boolean,
) {
    fun getId(): Int = id

    /** The key its value observers are registered under. */
    fun key(): Int = id

    @StringRes
    fun labelRes(): Int = labelRes

    @DrawableRes
    fun iconRes(): Int = iconRes

    fun getKind(): Int = kind

    fun tier(): Int = kind

    fun isBidirectional(): Boolean = bidirectional

    /** A slider value held to this item's range: -1..1 when bidirectional, else 0..1. */
    fun mapValue(value: Float): Float = if (bidirectional) value.coerceIn(-1f, 1f) else value.coerceIn(0f, 1f)

    /** The value a kind 1 item takes when it is first touched: half its one-sided range. */
    fun getEffect(): Float = 0.5f
}
