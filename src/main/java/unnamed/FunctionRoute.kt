/*
 * Describes one menu function entry: string and drawable resources, a tag and an optional
 * new-feature provider. isNewState lazily seeds a Compose MutableState from NewFunctionTags.isNew,
 * while resolveNewState asks NewFunctionTags again and leaves that state untouched.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

data class FunctionRoute(
    @StringRes val name: Int,
    @DrawableRes val icon: Int,
    val tag: Any,
    @get:JvmName("isNewFuncFlag") val isNewFunc: Boolean = false,
    val newFuncTagController: FeatureProvider? = null,
    val buryingPoint: String = ""
) {
    @get:JvmName("getIsNewState")
    val isNewState: MutableState<Boolean> by lazy {
        // Being lazy, the query runs once on first read, so later answers from NewFunctionTags
        // show up only if something writes this state.
        mutableStateOf(NewFunctionTags.isNew(this))
    }

    fun getTagValue(): Any = tag

    override fun toString(): String =
        "FunctionRoute(name=$name, icon=$icon, tag=$tag, isNewFunc=$isNewFunc, newFuncTagController=$newFuncTagController, buryingPoint=$buryingPoint)"
}

/**
 * The route's "new" mark as its menu answers it now (FunctionState asks again after a result).
 */
fun resolveNewState(route: FunctionRoute): Boolean = NewFunctionTags.isNew(route)
