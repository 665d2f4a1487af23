/*
 * Modifier that moves content by the offset held in an ImeOffsetDensity built from the current
 * density, the IME insets and an optional interaction source. On each composition the caller's
 * compute result goes into baseOffset, and the offset lambda reads the final offset during
 * placement.
 */
package unnamed

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import com.ralbenex.stickers.ui.ImeOffsetDensity

fun Modifier.imeOffset(
    source: MutableInteractionSource? = null,
    compute: (Density) -> Int,
): Modifier =
    composed {
        val density = LocalDensity.current
        val ime = WindowInsets.ime
        val imeOffsetDensity =
            remember(source) {
                ImeOffsetDensity(density, ime, source, null)
            }
        // 调用方计算的额外偏移量
        imeOffsetDensity.baseOffset.intValue = compute(imeOffsetDensity)
        offset { imeOffsetDensity.offset }
    }
