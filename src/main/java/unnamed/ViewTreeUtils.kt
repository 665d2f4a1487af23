package unnamed

import android.view.View
import java.util.WeakHashMap

/**
 * Hangs an [AdaptiveUiValuesOwner] on a view, so that views and adapters below it in the tree find it.
 */
object ViewTreeUtils {
    private val owners = WeakHashMap<View, AdaptiveUiValuesOwner>()

    @JvmStatic
    fun attach(view: View, owner: AdaptiveUiValuesOwner) {
        synchronized(owners) { owners[view] = owner }
    }

    /** The owner set on this view or the nearest of its parents, or null. */
    @JvmStatic
    fun findOwner(view: View): AdaptiveUiValuesOwner? {
        var current: Any? = view
        while (current is View) {
            synchronized(owners) { owners[current] }?.let { return it }
            current = current.parent
        }
        return null
    }
}
