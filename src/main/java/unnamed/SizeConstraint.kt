package unnamed

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.TextUnit

/**
 * Limits a TextUnit to a minimum allowed size
 */
sealed class SizeConstraint(
    open val min: TextUnit = TextUnit.Unspecified
) {
    /**
     * Width, Height and All carry only min, which defaults to Unspecified, so the shared instances
     * below set no minimum size.
     */
    @Immutable
    data class Width constructor(
        override val min: TextUnit = TextUnit.Unspecified
    ) : SizeConstraint(min) {
    }

    @Immutable
    data class Height constructor(
        override val min: TextUnit = TextUnit.Unspecified
    ) : SizeConstraint(min) {
    }

    @Immutable
    data class All constructor(
        override val min: TextUnit = TextUnit.Unspecified
    ) : SizeConstraint(min) {
    }

    /**
     * As data classes, each shared instance equals any newly built one with the same min.
     */
    companion object {
        /** Limits the width of a TextUnit */
        val WIDTH: Width = Width()

        /** Limits the height of a TextUnit */
        val HEIGHT: Height = Height()

        /** Limits the height and width of a TextUnit */
        val ALL: All = All()
    }
}
