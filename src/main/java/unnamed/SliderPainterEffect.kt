package unnamed

import androidx.compose.ui.graphics.painter.Painter

// Hands the given painter to the slider state after each successful composition.
public class SliderPainterEffect(
    public val state: PainterSliderState,
    public val painter: Painter?
) : () -> Unit {
    /**
     * Passes painter through unchanged, including null when no painter was given.
     */
    override fun invoke() {
        state.withPainter(painter)
    }
}
