/*
 * Keeps the pager's layout values in Compose snapshot state, so composables that read them through
 * the getters recompose when they change. updateInsets is the main entry point: it stores the
 * window mode index, then uses WindowMode.Companion.getWPA(index) to choose the portrait or the
 * landscape method. Whichever runs converts the insets once with the density and overwrites all
 * four padding slots, each slot with its own includeSides mask. getPaddingFor maps a slot number
 * to one of these paddings. The safe-area rect and the brush do not depend on the insets.
 */
package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import com.ralbenex.commont.base.windowadapter.WindowMode

/**
 * Holds the current window mode index, the padding values of the four pager
 * slots, a safe-area rect and a shared gradient brush.
 */
internal class PagerInsetsState {

    /** Current window mode index; -1 until set. */
    private val selectedIndex = mutableIntStateOf(-1)

    /** Padding of slot 0. */
    private val contentPadding = mutableStateOf(PaddingValues.Zero)

    /** Padding of slot 1. */
    private val navigationPadding = mutableStateOf(PaddingValues.Zero)

    /** Padding of slot 2. */
    private val statusPadding = mutableStateOf(PaddingValues.Zero)

    /** Padding of slot 3. */
    private val cutoutPadding = mutableStateOf(PaddingValues.Zero)

    /**
     * Starts as Rect.Zero and changes only through setSafeAreaRect; updateInsets never writes it.
     */
    private val safeAreaRect: MutableState<Rect> = mutableStateOf(Rect.Zero)

    /**
     * Built on the first getGradientBrush call, and the same instance is returned on every later
     * call.
     */
    private val gradientBrush = lazy {
        Brush.verticalGradient(
            colors = listOf(
                Color(0xFF3EB2FF),
                Color(0xFF81E3FF),
                Color(0xFF442CFF)
            )
        )
    }

    fun getSelectedIndex(): Int = selectedIndex.intValue

    fun getNavigationPadding(): PaddingValues = navigationPadding.value

    fun getGradientBrush(): Brush = gradientBrush.value

    fun getSafeAreaRect(): Rect = safeAreaRect.value

    fun getStatusPadding(): PaddingValues = statusPadding.value

    fun getContentPadding(): PaddingValues = contentPadding.value

    /**
     * For example, 3 returns the cutout padding, while 4 or -1 returns PaddingValues.Zero rather
     * than failing.
     */
    fun getPaddingFor(index: Int): PaddingValues {
        when (index) {
            0 -> return getContentPadding()
            1 -> return getNavigationPadding()
            2 -> return getStatusPadding()
            3 -> return getCutoutPadding()
            else -> return PaddingValues.Zero
        }
    }

    fun getCutoutPadding(): PaddingValues = cutoutPadding.value

    /**
     * Sets only the index and leaves the paddings unchanged; use updateInsets to recompute them.
     */
    fun setSelectedIndex(selectedIndex: Int) {
        this.selectedIndex.intValue = selectedIndex
    }

    /**
     * Stores [index] and recomputes all padding values from the given [WindowInsets].
     */
    fun updateInsets(index: Int, insectsTarget: WindowInsets, density: Density) {
        // The index is stored before branching, so it is updated whichever layout is applied.
        setSelectedIndex(index)
        // A true result selects the portrait masks; anything else falls through to the landscape
        // set.
        val matches = WindowMode.Companion.getWPA(index)
        if (matches) {
            applyPortraitInsets(density, insectsTarget)
            return
        }

        applyLandscapeInsets(density, insectsTarget)
    }

    /**
     * 应用纵向布局下的 Insets
     */
    fun applyPortraitInsets(
        density: Density,
        insectsTarget: WindowInsets
    ) {
        // The insets are converted once with the given density. Each slot keeps a different
        // selection of them, chosen by the mask passed to includeSides.
        val insets = insectsTarget.asPaddingValues(density)

        // Each slot gets its own mask, so the slots can differ even though they come from the same
        // insets.
        setContentPadding(
            insets.includeSides(2)
        )

        setNavigationPadding(
            insets.includeSides(6)
        )

        setStatusPadding(
            insets.includeSides(11)
        )

        setCutoutPadding(
            insets.includeSides(12)
        )

    }

    /**
     * 应用横屏模式下的Insets
     */
    fun applyLandscapeInsets(
        density: Density,
        insectsTarget: WindowInsets
    ) {
        // Converted once with the given density, the same as in the portrait method.
        val insets = insectsTarget.asPaddingValues(density)

        // All four slots are overwritten, so nothing from an earlier portrait pass remains.
        setContentPadding(insets.includeSides(7))
        setNavigationPadding(insets.includeSides(3))
        setStatusPadding(insets.includeSides(5))
        setCutoutPadding(insets.includeSides(8))
    }

    /**
     * Every setter writes snapshot state, which recomposes any composable that has read the
     * matching getter.
     */
    fun setContentPadding(contentPadding: PaddingValues) {
        this.contentPadding.value = contentPadding
    }

    fun setNavigationPadding(navigationPadding: PaddingValues) {
        this.navigationPadding.value = navigationPadding
    }

    fun setStatusPadding(statusPadding: PaddingValues) {
        this.statusPadding.value = statusPadding
    }

    fun setCutoutPadding(cutoutPadding: PaddingValues) {
        this.cutoutPadding.value = cutoutPadding
    }

    fun setSafeAreaRect(safeAreaRect: Rect) {
        this.safeAreaRect.value = safeAreaRect
    }

}
