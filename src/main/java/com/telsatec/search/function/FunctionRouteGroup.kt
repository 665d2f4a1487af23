/*
 * Pairs a string-resource title with a route list, and acts as a Compose Saver whose save and
 * restore both write the given flag into initExpanded and return it.
 */
package com.telsatec.search.function

import androidx.annotation.StringRes
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope
import unnamed.FunctionRoute

data class FunctionRouteGroup(
    @StringRes val name:Int,
    val routes:List<FunctionRoute>,
    var initExpanded:Boolean = false
): Saver<Boolean, Boolean> {

    override fun restore(value: Boolean): Boolean {
        initExpanded = value
        return initExpanded
    }

    override fun SaverScope.save(value: Boolean): Boolean {
        initExpanded = value
        return value
    }
}
