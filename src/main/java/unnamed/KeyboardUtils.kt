/*
 * Wraps InputMethodManager calls that show or hide the soft keyboard and give focus to dialog
 * input fields. Every call gets the manager through the getInputMethodManager extension below.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import kotlin.jvm.JvmStatic

object KeyboardUtils {

    /**
     * 隐藏键盘
     */
    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        hideSoftInput(activity, activity.window.decorView)
    }

    @JvmStatic
    fun hideSoftInput(activity: Context, view: View) {
        // Hiding works through the view's window token, and flag 0 closes the keyboard however it
        // was opened.
        activity.getInputMethodManager().hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun showSoftInput2(activity: Context, text: EditText) {
        activity.getInputMethodManager().showSoftInput(text, InputMethodManager.SHOW_IMPLICIT)
    }

    /* 让对话框显示时弹出键盘，并使输入框获得焦点 */
    @JvmStatic
    fun focusDialogInput(dialog: Dialog, text: EditText) {
        // If the dialog has no window, only the focus request takes effect.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        text.requestFocus()
    }

    fun Context.getInputMethodManager(): InputMethodManager =
        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

}
