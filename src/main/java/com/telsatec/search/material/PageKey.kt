/*
 * Keeps Coil's default model equality but folds a page number into each hash code, so hashes
 * change per page.
 */
package com.telsatec.search.material

import coil3.compose.AsyncImageModelEqualityDelegate

class PageKey(private val page: Int) : AsyncImageModelEqualityDelegate {

    override fun equals(lhs: Any?, rhs: Any?) = AsyncImageModelEqualityDelegate.Default.equals(lhs, rhs)
    override fun hashCode(model: Any?) = AsyncImageModelEqualityDelegate.Default.hashCode(model) * 31 + page

}
