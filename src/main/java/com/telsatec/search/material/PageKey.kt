package com.telsatec.search.material

import unnamed.ImageModelEqualityDelegate

class PageKey(private val page: Int) : ImageModelEqualityDelegate {

    override fun equals(lhs: Any?, rhs: Any?) = ImageModelEqualityDelegate.Default.equals(lhs, rhs)
    /**
     * Adding page changes the hash on every retry; equals still defers to the default.
     */
    override fun hashCode(model: Any?) = ImageModelEqualityDelegate.Default.hashCode(model) * 31 + page

}
