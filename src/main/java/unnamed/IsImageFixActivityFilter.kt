/*
 * Predicate that keeps only ImageFixActivity instances while scanning a context chain.
 */
package unnamed

import com.ralbenex.newphotofix.ImageFixActivity

internal object IsImageFixActivityFilter : (Any) -> Boolean {
    override fun invoke(it: Any): Boolean = it is ImageFixActivity
}
