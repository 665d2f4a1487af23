package unnamed

import android.view.View
import com.ralbenex.commont.R
import com.ralbenex.commont.adapter.ScaffoldLayout

/**
 * Hangs an [AdaptiveUiValuesOwner] on a view (the view tag R.id.adaptive_ui_values_ower, as PhotoFixConstraintLayout
 * and the camera view set it), so that views and adapters below it in the tree find it, and keeps listeners
 * registered on the owner that their view finds.
 */
object ViewTreeUtils {

    @JvmStatic
    fun attach(view: View, owner: AdaptiveUiValuesOwner) {
        view.setTag(R.id.adaptive_ui_values_ower, owner)
    }

    /** The owner set on this view or the nearest of its parents (or a ScaffoldLayout's own), or null. */
    @JvmStatic
    fun findOwner(view: View): AdaptiveUiValuesOwner? {
        var current: Any? = view
        while (current is View) {
            (current.getTag(R.id.adaptive_ui_values_ower) as? AdaptiveUiValuesOwner)?.let { return it }
            if (current is ScaffoldLayout) return current.adaptiveUiValuesOwer
            current = current.parent
        }
        return null
    }

    /** A helper that registers [listener] on the owner above [view] while active; it starts inactive. */
    @JvmStatic
    fun install(view: View, listener: AdaptiveUiListener): ListenerHelper = ListenerHelper(view, listener)

    class ListenerHelper(private val view: View, private val listener: AdaptiveUiListener) {
        private var owner: AdaptiveUiValuesOwner? = null

        /** Registers the listener on the owner found from the view; false when the tree holds none. */
        fun activate(): Boolean {
            val found = owner ?: findOwner(view) ?: return false
            owner = found
            found.addValueListener(listener)
            return true
        }

        fun deactivate() {
            owner?.removeValueListener(listener)
            owner = null
        }
    }
}
