package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color
import com.ralbenex.photoeraser.R

/**
 * The look of the clone and replacement panels (MmkvValueStore.getSettings): panel colours, the
 * text colour of a selected or plain option, and the labels and icons of the brush modes and of
 * the mirror options. Brush mode types: 0 source position, 1 pen, 2 mirror, 3 erase, 4 lasso.
 * Mirror options: 0 none, 1 horizontal, 2 vertical, 3 diagonal.
 */
open class MmkvSettings : ModeProvider {
    val backgroundColor: Color = Color(0xFAFFFFFF)
    val panelColor: Color = Color.White
    val activeColor: Color = TelsaTecColors.primaryColor
    val inactiveColor: Color = TelsaTecColors.disabledColor
    val defaultColor: Color = TelsaTecColors.textColor

    /** Text (and tint) of an option: the accent colour when [selected]. */
    fun labelColor(selected: Boolean): Color = if (selected) activeColor else defaultColor

    @StringRes
    override fun modeLabel(type: Int): Int = when (type) {
        0 -> R.string.clone_source
        1 -> R.string.clone_pen
        2 -> R.string.clone_mirror
        3 -> R.string.clone_erase
        else -> R.string.label_pe_lasso
    }

    @DrawableRes
    override fun modeIcon(type: Int, selected: Boolean): Int = when (type) {
        0 -> if (selected) R.drawable.ic_pe_clone_position_selected_triangle else R.drawable.ic_pe_clone_position_unselected
        1 -> if (selected) R.drawable.ic_pe_pen_selected else R.drawable.ic_pe_pen_unselected
        2 -> if (selected) R.drawable.ic_pe_clone_mirror_selected_triangle else R.drawable.ic_pe_clone_mirror_unselected
        3 -> if (selected) R.drawable.ic_pe_erase_selected else R.drawable.ic_pe_erase_unselected
        else -> if (selected) R.drawable.ic_pe_lasso_selected else R.drawable.ic_pe_lasso_unselected
    }

    /** Label of the clone panel's tab [index] (0 source position, 1 pen, 2 erase, 3 mirror). */
    @StringRes
    fun labelRes(index: Int, selected: Boolean): Int = modeLabel(CLONE_TABS[index])

    /** Icon of the clone panel's tab [index]. */
    @DrawableRes
    fun iconRes(index: Int): Int = modeIcon(CLONE_TABS[index], false)

    /** The mirror button's icon. */
    @DrawableRes
    fun mirrorIcon(selected: Boolean): Int = modeIcon(2, selected)

    @StringRes
    fun mirrorLabelRes(index: Int): Int = when (index) {
        1 -> R.string.clone_mirror_horizontal
        2 -> R.string.clone_mirror_vertical
        3 -> R.string.clone_mirror_diagonal
        else -> R.string.clone_mirror
    }

    @DrawableRes
    fun mirrorIconRes(index: Int): Int = when (index) {
        1 -> R.drawable.ic_mirror_horizontal
        2 -> R.drawable.ic_mirror_vertical
        3 -> R.drawable.ic_mirror_diagonal
        else -> R.drawable.ic_mirror_none
    }
}

/** The clone panel's tabs as brush mode types. */
private val CLONE_TABS = intArrayOf(0, 1, 3, 2)

/** Labels and icons of the brush modes (the replacement panel's mode group). */
interface ModeProvider {
    @StringRes
    fun modeLabel(type: Int): Int

    @DrawableRes
    fun modeIcon(type: Int, selected: Boolean): Int
}
