/*
 * Shows a dialog containing only a text tip and closes it after a delay, 2000 ms unless setDelay
 * changes it. Builder creates a transparent, undimmed Dialog, hides every view but the tip,
 * applies an optional TextBuilder to the tip and wraps the result in an AutoDismissDialog. Each
 * showDialog call starts an RxJava timer that reports back to this object, its Observer, on the
 * main thread. The dialog closes only when the count of unfinished timers drops back to zero.
 */
package unnamed

import android.app.Dialog
import android.os.Looper
import android.util.TypedValue
import androidx.annotation.MainThread
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import com.ralbenex.commont.R
import com.ralbenex.commont.databinding.DialogSuperBinding
import com.ralbenex.commont.dialog.DialogBuildFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AutoDismissDialog(private val builder: Builder, dialog: Dialog) : DialogHost<DialogSuperBinding, Dialog>(builder, dialog), Observer<Long> {
    /**
     * Holds only the most recent timer's subscription, because onSubscribe overwrites it on every
     * startCountdown.
     */
    private var disposable: Disposable? = null
    /**
     * Counts timers started but not yet completed or failed; after two setDelay calls it goes
     * 0→1→2, the first finishing timer brings it to 1 without closing, and only the second,
     * reaching 0, dismisses.
     */
    private val pendingCount = AtomicInteger(0)
    private val textView = builder.getTextView()
    private var delayMillis = 2000L

    fun setMessageRes(@StringRes resId: Int): AutoDismissDialog {
        textView.setText(resId)
        return this
    }

    override fun onNext(t: Long) {
        onTick(t)
    }

    @MainThread
    private fun dismissSafely() {
        try {
            // Unregisters the factory as an observer of its lifecycle owner's lifecycle before the
            // dialog is closed.
            builder.getDialogFactory().lifecycleOwner.lifecycle.removeObserver(builder.getDialogFactory())
            // When the dialog is already hidden the dismiss is skipped, yet the timer is still
            // disposed and builder.onDismiss still runs.
            if (getDialog().isShowing) {
                dialogDismiss()
            }
            disposable?.takeIf { !it.isDisposed }?.dispose()
            builder.onDismiss()
        } catch (e: Exception) {
            // Exceptions from this cleanup are reported instead of reaching the caller.
            AppFeatures.reportException(e)
        }
    }

    override fun initView() {
        // dismissSafely must run on the main thread, so it is called directly there and otherwise
        // posted to the factory owner's lifecycleScope on Dispatchers.Main.
        if (Looper.myLooper() == Looper.getMainLooper()) dismissSafely() else builder.getDialogFactory().lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) { dismissSafely() }
    }

    override fun onError(e: Throwable) {
        // A failed timer counts as finished, the same as onComplete.
        if (pendingCount.decrementAndGet() == 0) {
            dialogDismiss()
        }
    }

    override fun showDialog() {
        super.showDialog()
        // Every show adds one to pendingCount by starting a new timer.
        startCountdown(delayMillis)
    }

    fun getTextView() = textView

    fun setTextSize(size: Float): AutoDismissDialog {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        return this
    }

    override fun onComplete() {
        if (pendingCount.decrementAndGet() == 0) {
            dialogDismiss()
        }
    }

    fun startCountdown(delay: Long) {
        // The count is raised before subscribing, so it is already counted when the timer ends and
        // onComplete decrements it.
        pendingCount.getAndIncrement()
        // Observable.timer emits once and then completes; observeOn delivers onNext and onComplete
        // on the main thread, so dialogDismiss runs there.
        Observable.timer(delay, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(this)
    }

    fun onTick(value: Long) {}

    fun setMessage(text: String): AutoDismissDialog {
        textView.text = text
        return this
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    /**
     * Besides storing the delay, this shows the dialog again and starts another timer with the new
     * value.
     */
    fun setDelay(delay: Long) {
        delayMillis = delay
        showDialog()
    }

    class Builder(binding: DialogSuperBinding, private val dialogFactory: DialogBuildFactory) : DialogHost.DialogPresenter<DialogSuperBinding, Dialog>(binding) {
        private val textView = binding.tip
        private var presenter: TextBuilder<Builder>? = null

        override fun bindDialog(dialog: Dialog) {
            // onShow leaves only the tip visible before the presenter styles it and the content
            // view is set.
            onShow()
            presenter?.applyTo(textView)
            dialog.setContentView(getBinding().root)
        }

        fun getTextView() = textView

        fun createPresenter(): TextBuilder<Builder> {
            presenter = TextBuilder(this)
            return presenter!!
        }

        fun getDialogFactory() = dialogFactory

        /**
         * Each call builds a new Dialog from the binding root's context, with a transparent
         * background and dim amount 0 so the screen behind is not darkened.
         */
        override fun getDialog() = Dialog(getBinding().root.context).apply {
            window?.setBackgroundDrawableResource(R.color.transparent)
            window?.setDimAmount(0f)
        }

        override fun onShow() {
            showViews(textView)
            val binding = getBinding()
            hideViews(binding.close, binding.action, binding.list, binding.positive, binding.cancel)
        }

        override fun onDismiss() {
            presenter?.refreshBinder()
        }

        /**
         * getHost goes through build, so each call creates another Dialog and AutoDismissDialog.
         */
        override fun getHost() = build()

        override fun build(): AutoDismissDialog {
            val dialog = getDialog()
            bindDialog(dialog)
            val host = AutoDismissDialog(this, dialog)
            // The new host replaces whatever the factory's disposable field held before.
            dialogFactory.disposable = host
            return host
        }
    }
}
