/*
 * Groups Filter items under a string resource name and acts as their list.
 */
package unnamed

import androidx.annotation.StringRes

data class FilterGroup @JvmOverloads constructor(
    @StringRes val name:Int,
    val filterList:MutableList<Filter> = mutableListOf()
):MutableList<Filter> by filterList
