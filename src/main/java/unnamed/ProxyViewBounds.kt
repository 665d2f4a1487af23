package unnamed

import android.view.View
import android.widget.TextView

/**
 * The views of an editor page that its base page wires up: the root and the container the
 * canvas is bound to, the title, and the buttons of the page's bar.
 */
interface ProxyViewBounds {
    fun rootView(): View

    fun containerView(): View

    fun titleView(): TextView?

    fun nextButton(): View

    fun selectButton(): View

    fun toggleButton(): View

    fun cancelButton(): View

    fun submitButton(): View

    /** Null on pages without a skip button. */
    fun skipButton(): View?

    /** Null on pages without a tutorial entry. */
    fun getTutorialView(): View?

    /** Shows the primary (toggle) and secondary (next, select) buttons as asked. */
    fun updateButtons(primaryVisible: Boolean, secondaryVisible: Boolean)

    /** Puts the views back to their state before the page used them. */
    fun reset()
}
