/*
 * Builds a color spectrum picker as a Compose composable. Spectrum makes a random key saved with
 * rememberSaveable and hands it, with the selected color, corner and stroke sizes, optional bitmap
 * cache and callback, to a SpectrumElement modifier on a Spacer. The Spacer draws nothing itself,
 * so the element receives every argument. A preview shows a full-width square instance.
 */
package unnamed

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.node.Ref
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.util.UUID

/**
 * Color spectrum drawn by the [SpectrumElement] modifier on an otherwise empty [Spacer];
 * the picked color is reported through [onColorChange].
 */
@Composable
fun Spectrum(
    selectedColor: Color,
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 0.dp,
    strokeWidth: Dp = 0.dp,
    strokeColor: Color = Color.White,
    spectrumBitmapCache: Ref<ImageBitmap>? = null,
    onColorChange: (Color) -> Unit
) {
    // Stable key for this spectrum, kept across saved-state restores.
    val recoverKey = rememberSaveable { "Spectrum_${UUID.randomUUID()}" }

    // Appending the element with then keeps the caller's modifier first, so size modifiers like
    // fillMaxWidth shape the area the element works on.
    Spacer(
        modifier = modifier.then(
            SpectrumElement(
                recoverKey = recoverKey,
                selectedColor = selectedColor,
                cornerRadius = cornerRadius,
                strokeWidth = strokeWidth,
                strokeColor = strokeColor,
                spectrumBitmapCache = spectrumBitmapCache,
                onColorChange = onColorChange
            )
        )
    )
}

@Preview
@Composable
fun SpectrumPreview() {
    // No bitmap cache is passed, so spectrumBitmapCache stays null, and aspectRatio(1f) makes the
    // height equal the width.
    Spectrum(
        selectedColor = Color.Red,
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f),
        cornerRadius = 8.dp,
        strokeWidth = 2.dp,
        strokeColor = Color.White,
        onColorChange = {}
    )
}
