package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * The functions a search router offers, in menu order, with each one's label, icon, analytics title
 * and "new" mark.
 */
interface FunctionMenuSource<T> {
    fun getItems(): List<T>

    /** The analytics name of [item]; by default its value as text. */
    fun getRouteTitle(item: T): String = item.toString()

    @DrawableRes
    fun getIconRes(item: T): Int?

    @StringRes
    fun getTitleRes(item: T): Int?

    /** The function [item] was used: its "new" mark is consumed. */
    fun onSelect(item: T)

    /** Whether [item] carries a "new" mark at all. */
    fun isSelectable(item: T): Boolean

    /** Whether [item]'s "new" mark still shows. */
    fun isChecked(item: T): Boolean
}
