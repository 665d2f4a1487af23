/*
 * Describes one puzzle ratio option as a label resource, an icon resource and an aspect ratio,
 * which defaults to what PuzzleRatios.aspectRatioForIcon gives for the icon.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.ralbenex.puzzle.R

data class RatioUiSource(
    @StringRes private val name: Int,
    @DrawableRes private val icon: Int,
    private val ratio: Float = PuzzleRatios.aspectRatioForIcon(icon),
) {
    companion object {

        /**
         * Builds a new instance on each access, with ratio 1 given directly.
         */
        val square: RatioUiSource
            get() = RatioUiSource(R.string.square, R.drawable.ic_puzzle_ratio_square, 1f)
    }

    val nameId: Int
        get() = name

    val iconId: Int
        get() = icon

    val ratioValue: Float
        get() = ratio
}
