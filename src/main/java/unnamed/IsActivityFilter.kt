/*
 * Predicate that keeps only Activity instances while scanning a context chain.
 */
package unnamed

import android.app.Activity

internal object IsActivityFilter : (Any) -> Boolean {
    override fun invoke(it: Any): Boolean = it is Activity
}
