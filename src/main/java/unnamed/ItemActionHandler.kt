/*
 * Adapts an item click into state.onMaterialClick with the activity, and does nothing when the
 * activity is null.
 */
package unnamed

import com.ralbenex.commont.base.activity.BaseActivity
import com.telsatec.search.material.MaterialState

internal class ItemActionHandler(
    private val activity: BaseActivity<*>?,
    private val state: MaterialState
) : (ItemHolder<*>) -> Unit {
    override fun invoke(item: ItemHolder<*>) {
        activity?.let { state.onMaterialClick(it, item) }
    }
}
