/*
 * Bundles one pager page's key, modifier, PagerScope2 and composable content into an immutable
 * value, exposed through getters.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier

/**
 * As a data class, two beans are equal only when key, modifier, scope and function are all equal.
 */
@Stable
internal data class ComposePagerContentBean(
    private val key: Int,
    private val modifier: Modifier,
    private val scope: PagerScope2,
    private val function: @Composable Modifier.(PagerScope2) -> Unit,
) {
    fun getFunction2(): @Composable Modifier.(PagerScope2) -> Unit {
        return function
    }

    fun getKey2(): Int {
        return key
    }

    fun getModifier2(): Modifier {
        return modifier
    }

    fun getScope2(): PagerScope2 {
        return scope
    }

    /**
     * Replaces the generated toString, labelling modifier and scope as paramModifier and
     * paramScope.
     */
    override fun toString(): String {
        return "ComposePagerContentBean(key=" + key + ", paramModifier=" + modifier + ", paramScope=" + scope + ", function=" + function + ")"
    }
}
