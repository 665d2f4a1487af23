/*
 * A zero-argument callback that passes its fixed activity and item to state.openMaterial, skipped
 * when the activity is null.
 */
package unnamed

import com.ralbenex.commont.base.activity.BaseActivity
import com.telsatec.search.material.MaterialState

internal class ItemClickHandler(
    private val activity: BaseActivity<*>?,
    private val state: MaterialState,
    private val item: MaterialItem2<*>
) : () -> Unit {
    override fun invoke() {
        activity?.let { state.openMaterial(it, item) }
    }
}
