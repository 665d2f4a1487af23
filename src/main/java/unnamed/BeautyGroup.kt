/*
 * Groups beauty items under one string resource id used as the name.
 */
package unnamed

import androidx.annotation.StringRes

data class BeautyGroup(
    @param:StringRes
    val name: Int,
    val beans: List<BeautyItem>
)
