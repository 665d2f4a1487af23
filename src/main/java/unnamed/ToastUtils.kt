/*
 * Every public overload ends in post. It drops null or empty text, shows the toast with the
 * application context of the context it gets, and runs it at once on the main thread or otherwise
 * posts it through one main-looper handler. Resource-id overloads read the text through the
 * application unless a context is given, and the alias names (showToast, showText, toastRes and
 * the rest) only forward to show or post.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import com.ralbenex.codeutils.AppUtils

/**
 * Shows toasts from any thread: each call posts to the main thread. Calls without a context use the
 * application; calls without a duration show a short toast.
 */
object ToastUtils {
    /**
     * Made on first use, from whichever thread that is; it is bound to the main looper, so posted
     * toasts run on the UI thread.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private fun post(context: Context, text: CharSequence?, duration: Int) {
        // Null or empty text is skipped: no toast is made and nothing is posted.
        if (text.isNullOrEmpty()) return
        // The application context keeps an activity out of the posted runnable; the given context
        // is used only when its applicationContext is null.
        val appContext = context.applicationContext ?: context
        val show = Runnable { Toast.makeText(appContext, text, duration).show() }
        // On the main thread the toast is shown before this returns; from any other thread it is
        // queued and shows later.
        if (Looper.myLooper() == Looper.getMainLooper()) show.run() else mainHandler.post(show)
    }

    /**
     * Read at call time, on the calling thread, from the application's resources.
     */
    private fun text(@StringRes resId: Int): CharSequence = AppUtils.getApplication().getText(resId)

    @JvmStatic
    fun show(text: CharSequence?) = post(AppUtils.getApplication(), text, Toast.LENGTH_SHORT)

    @JvmStatic
    fun show(@StringRes resId: Int) = post(AppUtils.getApplication(), text(resId), Toast.LENGTH_SHORT)

    @JvmStatic
    fun show(text: CharSequence?, duration: Int) = post(AppUtils.getApplication(), text, duration)

    @JvmStatic
    fun show(@StringRes resId: Int, duration: Int) = post(AppUtils.getApplication(), text(resId), duration)

    @JvmStatic
    fun show(context: Context, text: CharSequence?, duration: Int) = post(context, text, duration)

    /** Without a context (e.g. a detached fragment's activity) the application shows it. */
    @JvmStatic
    fun show(context: Context?, @StringRes resId: Int, duration: Int) =
        if (context == null) show(resId, duration) else post(context, context.getText(resId), duration)

    @JvmStatic
    fun showToast(text: CharSequence?) = show(text)

    @JvmStatic
    fun showToast(@StringRes resId: Int) = show(resId)

    @JvmStatic
    fun showToast(text: CharSequence?, duration: Int) = show(text, duration)

    @JvmStatic
    fun showToast(context: Context, text: CharSequence?, duration: Int) = post(context, text, duration)

    @JvmStatic
    fun showToast(context: Context, @StringRes resId: Int, duration: Int) = show(context, resId, duration)

    @JvmStatic
    fun showToastRes(@StringRes resId: Int) = show(resId)

    @JvmStatic
    fun showResource(@StringRes resId: Int) = show(resId)

    @JvmStatic
    fun toastRes(@StringRes resId: Int) = show(resId)

    @JvmStatic
    fun showText(text: CharSequence?) = show(text)

    @JvmStatic
    fun showText(text: CharSequence?, duration: Int) = show(text, duration)

    @JvmStatic
    fun showText(context: Context, text: CharSequence?, duration: Int) = post(context, text, duration)

    @JvmStatic
    fun showTextRes(context: Context, @StringRes resId: Int, duration: Int) = show(context, resId, duration)

    @JvmStatic
    fun showShort(text: CharSequence?) = show(text)

    @JvmStatic
    fun toastText(text: CharSequence?) = show(text)

    /** Tells the user that there is no network. */
    @JvmStatic
    fun showNoNetwork() = show(com.ralbenex.commont.R.string.not_network)

    /** Shows the error's message. */
    @JvmStatic
    fun showError(error: Throwable) = show(error.message ?: error.toString())
}
