package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/**
 * Compose unit and colour helpers for Java callers: Java cannot call Compose functions that take
 * or return value classes (Dp, Color, DpSize), so Dp travels as its raw float, Color and DpSize as
 * their packed long.
 */
object ComposeJava {
    @JvmStatic
    fun paddingValues(start: Float, top: Float, end: Float, bottom: Float): PaddingValues =
        PaddingValues(start.dp, top.dp, end.dp, bottom.dp)

    @JvmStatic
    fun roundedCornerShape(radiusDp: Float): Shape = RoundedCornerShape(radiusDp.dp)

    /** Width in the high 32 bits, height in the low 32 bits. */
    @JvmStatic
    fun dpSize(widthDp: Float, heightDp: Float): Long =
        (widthDp.toRawBits().toLong() shl 32) or (heightDp.toRawBits().toLong() and 0xFFFFFFFFL)

    fun unpackDpSize(packed: Long): DpSize =
        DpSize(Float.fromBits((packed ushr 32).toInt()).dp, Float.fromBits(packed.toInt()).dp)

    @JvmStatic
    fun toPx(density: Density, dp: Float): Float = with(density) { dp.dp.toPx() }

    @JvmStatic
    fun roundToPx(density: Density, dp: Float): Int = with(density) { dp.dp.roundToPx() }

    @JvmStatic
    fun startPadding(values: PaddingValues, direction: LayoutDirection): Float =
        values.calculateStartPadding(direction).value

    @JvmStatic
    fun endPadding(values: PaddingValues, direction: LayoutDirection): Float =
        values.calculateEndPadding(direction).value

    @JvmStatic
    fun bottomPadding(values: PaddingValues): Float = values.calculateBottomPadding().value

    /** A packed Compose colour as an ARGB int. */
    @JvmStatic
    fun argb(color: Long): Int = Color(color.toULong()).toArgb()

    /** Offset.Unspecified packed as x in the high 32 bits and y in the low 32 bits. */
    @JvmStatic
    fun unspecifiedOffset(): Long = packOffset(Offset.Unspecified)

    /** A packed offset (x high, y low) as a boxed Offset, as Kotlin lambdas taking an Offset expect. */
    @JvmStatic
    @JvmName("boxOffset")
    fun boxOffset(packed: Long): Offset? = unpackOffset(packed)

    /** The distance from the origin of a packed offset (x high, y low). */
    @JvmStatic
    fun offsetDistance(packed: Long): Float = unpackOffset(packed).getDistance()

    private fun packOffset(offset: Offset): Long =
        (offset.x.toRawBits().toLong() shl 32) or (offset.y.toRawBits().toLong() and 0xFFFFFFFFL)

    private fun unpackOffset(packed: Long): Offset =
        Offset(Float.fromBits((packed ushr 32).toInt()), Float.fromBits(packed.toInt()))
}
