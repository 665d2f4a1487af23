package unnamed

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Fragment and window helpers: system bars, insets and the soft keyboard.
 */
object FragmentUtils {

    /** Hides the status and navigation bars; a swipe shows them for a while. */
    @JvmStatic
    fun hideSystemBars(view: View) {
        val controller = ViewCompat.getWindowInsetsController(view) ?: return
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
    }

    /** Asks for the window insets to be dispatched to the view again. */
    @JvmStatic
    fun applyInsets(view: View) {
        ViewCompat.requestApplyInsets(view)
    }

    @JvmStatic
    fun showKeyboard(view: View) {
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun hideKeyboard(view: View) {
        KeyboardUtils.hideSoftInput(view.context, view)
        view.clearFocus()
    }
}
