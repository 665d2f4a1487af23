/*
 * Builds and controls a dialog over a DialogSuperBinding layout. Builder collects optional text
 * and content targets; build makes a Dialog with a transparent window, runs bindDialog to set
 * visibility, texts and constraints, then wraps the result in a CommonDialog that becomes the
 * factory's disposable. CommonDialog offers chained setters that write straight into the builder's
 * views and routes the three superclass click callbacks to its Listener. Teardown goes through
 * initView, which on the main thread removes the factory's lifecycle observer, dismisses the
 * dialog and resets the builder's targets.
 */
package unnamed

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.lifecycleScope
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.R
import com.ralbenex.commont.databinding.DialogSuperBinding
import com.ralbenex.commont.dialog.DialogBuildFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Wraps a Dialog built by Builder. Each build call creates a fresh Dialog and a fresh
 * instance.
 */
class CommonDialog(
    val builder: Builder,
    dialog: Dialog
) : DialogHost<DialogSuperBinding, Dialog>(builder, dialog) {

    val binding: DialogSuperBinding = builder.binding
    /**
     * Gets the three click notifications; obtainCallbacks swaps any value that is not a
     * ListenerCallbacks for a new one.
     */
    var listener: Listener? = null

    init {
        // Runs on every construction, so when a builder is reused, the binding's model is the most
        // recently built instance.
        binding.setModel(this)
    }

    class Builder(binding: DialogSuperBinding, val buildFactory: DialogBuildFactory) :
        DialogHost.DialogPresenter<DialogSuperBinding, Dialog>(binding) {
        /**
         * For the first to fourth and the seventh action, null hides the matching view in onShow;
         * bindDialog and onDismiss skip any null action.
         */
        var firstAction: TextBuilder<Builder>? = null
        var secondAction: TextBuilder<Builder>? = null
        var thirdAction: TextBuilder<Builder>? = null
        var fourthAction: TextBuilder<Builder>? = null
        var fifthAction: TextBuilder<Builder>? = null
        var sixthAction: TextBuilder<Builder>? = null
        var contentAction: ViewBackgroundTarget<Builder>? = null
        var seventhAction: TextBuilder<Builder>? = null
        var imageVisible = false
        /**
         * When true, onShow hides cancelView, and bindDialog gives messageView a 240dp minimum
         * width and keeps footerDivider hidden.
         */
        var fixedWidth = false
        /**
         * Kept across builds; bindDialog clones the container's current constraints into it before
         * connecting anything.
         */
        val constraintSet = ConstraintSet()
        val imageView = binding.close
        val titleView = binding.action
        val messageView = binding.neutral
        val cancelView = binding.cancel
        val okView = binding.positive
        val negativeView = binding.content
        val positiveView = binding.hint
        val editText = binding.input


        /**
         * The order is fixed: the Dialog must exist before bindDialog can set its content view,
         * and the new instance is stored as the factory's disposable only after binding succeeds.
         */
        override fun build(): CommonDialog {
            val dialog = getDialog()
            bindDialog(dialog)
            val presenter = CommonDialog(this, dialog)
            buildFactory.disposable = presenter
            return presenter
        }

        /**
         * Each create method stores a new target in its slot, replacing any earlier one, and
         * returns that target, which is constructed with this builder.
         */
        inline fun createContentAction(): ViewBackgroundTarget<Builder> {
            return ViewBackgroundTarget(this).also {
                contentAction = it
            }
        }

        inline fun createSecondAction(): TextBuilder<Builder> {
            return TextBuilder(this).also {
                secondAction = it
            }
        }

        inline fun createSixthAction(): TextBuilder<Builder> {
            return TextBuilder(this).also {
                sixthAction = it
            }
        }

        inline fun createFifthAction(): TextBuilder<Builder> {
            return TextBuilder(this).also {
                fifthAction = it
            }
        }
        inline fun createThirdAction(): TextBuilder<Builder> {
            return TextBuilder(this).also {
                thirdAction = it
            }
        }

        inline fun createFourthAction(): TextBuilder<Builder> {
            return TextBuilder(this).also {
                fourthAction = it
            }
        }

        inline fun createSeventhAction(): TextBuilder<Builder> {
            return TextBuilder(this).also {
                seventhAction = it
            }
        }

        inline fun createFirstAction(): TextBuilder<Builder> {
            return TextBuilder(this).also {
                firstAction = it
            }
        }

        /**
         * Read by onShow, so it takes effect only on the next build.
         */
        inline fun withImageVisible(visible: Boolean): Builder {
            this.imageVisible = visible
            return this
        }

        override fun bindDialog(target: Dialog) {
            // onShow runs first, so visibility reflects which actions exist before texts are
            // applied and before okView's visibility is read below.
            onShow()
            firstAction?.applyTo(titleView)
            secondAction?.applyTo(okView)
            thirdAction?.applyTo(negativeView)
            fourthAction?.applyTo(positiveView)
            fifthAction?.applyTo(messageView)
            sixthAction?.applyTo(cancelView)
            // The content target attaches to the root using its own removeOnLayout setting.
            contentAction?.let { it.attachTo(binding.root, it.removeOnLayout) }
            seventhAction?.applyTo(editText)
            // The divider shows only when fifthAction has no drawable. With fixedWidth, the
            // message gets a 240dp minimum width and footerDivider stays hidden; otherwise footerDivider
            // follows the first divider.
            val background = fifthAction?.getBinder()?.backgroundDrawable
            val messageBackgroundVisible = background == null
            val cancelVisible = if (fixedWidth) {
                messageView.setMinWidth(
                    DensityUtils.dp2px(
                        AppUtils.getApplication(),
                        240.0f
                    )
                )
                false
            } else {
                messageBackgroundVisible
            }
            setViewsVisible(messageBackgroundVisible, binding.divider)
            setViewsVisible(cancelVisible, binding.footerDivider)
            // A drawable on the fifth target switches to constraint edits; for example, with no
            // secondAction, okView is GONE from onShow, so messageView's bottom is tied to the
            // parent's bottom with a 20dp margin.
            if (fifthAction?.getBinder()?.backgroundDrawable != null) {
                constraintSet.clone(binding.container)
                // Without the secondary text, pin the message to the bottom of the parent
                if (okView.visibility == View.GONE) {
                    constraintSet.connect(
                        messageView.id, ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,
                        DensityUtils.dp2px(AppUtils.getApplication(), 20.0f)
                    )
                }
                constraintSet.applyTo(binding.container)
            }
            target.setContentView(binding.root)
        }

        /**
         * The window background is set to a transparent color, so only the bound layout draws a
         * background.
         */
        override fun getDialog(): Dialog {
            val context = binding.root.context
            val dialog = Dialog(context)
            val window = dialog.window
            val color = R.color.transparent
            window?.setBackgroundDrawableResource(color)
            return dialog
        }

        /**
         * Each call builds a new Dialog and a new CommonDialog, and replaces the factory's
         * disposable.
         */
        override fun getHost(): DialogHost<DialogSuperBinding, Dialog> {
            return build()
        }

        override fun onShow() {
            val flexboxLayout = binding.list
            hideViews(flexboxLayout)
            setViewsVisible(firstAction != null, titleView)
            setViewsVisible(secondAction != null, okView)
            setViewsVisible(thirdAction != null, negativeView)
            setViewsVisible(fourthAction != null, cancelView)
            setViewsVisible(seventhAction != null, editText)
            // This call comes after the fourthAction check, so cancelView's final visibility
            // follows !fixedWidth.
            setViewsVisible(!fixedWidth, cancelView)
            setViewsVisible(imageVisible, imageView)
            // messageView is shown on every build, whether or not fifthAction is set.
            showViews(messageView)
        }

        /**
         * Reached from dismissInternal; resets each text target's binder and detaches the content
         * target from the root.
         */
        override fun onDismiss() {
            firstAction?.refreshBinder()
            secondAction?.refreshBinder()
            thirdAction?.refreshBinder()
            fourthAction?.refreshBinder()
            fifthAction?.refreshBinder()
            sixthAction?.refreshBinder()
            seventhAction?.refreshBinder()
            contentAction?.detach()
        }
    }

    interface Listener {
        fun onTitleBound(textView: TextView)
        fun onMessageBound(textView: TextView)
        fun onButtonBound(textView: TextView)
    }
    /**
     * Maps notifications to slots: onTitleBound calls onThirdCallback, onMessageBound calls
     * onFirstCallback, and onButtonBound calls onSecondCallback, each with the owning dialog.
     */
    class ListenerCallbacks(private val owner: CommonDialog) : Listener {
        var onFirstCallback: ((CommonDialog, TextView) -> Unit)? = null
        var onSecondCallback: ((CommonDialog, TextView) -> Unit)? = null
        var onThirdCallback: ((CommonDialog, TextView) -> Unit)? = null

        override fun onTitleBound(textView: TextView) {
            onThirdCallback?.invoke(owner,textView)
        }

        override fun onMessageBound(textView: TextView) {
            onFirstCallback?.invoke(owner,textView)
        }

        override fun onButtonBound(textView: TextView) {
            onSecondCallback?.invoke(owner,textView)
        }
    }

    @MainThread
    private fun dismissInternal() {
        try {
            // The factory stops observing the owner's lifecycle before dismissal, so teardown is
            // not triggered again from that side.
            val lifecycle = builder.buildFactory.lifecycleOwner.lifecycle
            lifecycle.removeObserver(builder.buildFactory)
            if (dialog.isShowing) {
                dialogDismiss()
            }
            // Runs even when the dialog was no longer showing, so the builder's targets are reset
            // in both cases.
            builder.onDismiss()
        } catch (e: Exception) {
            // Any exception during teardown is reported and not rethrown to the caller.
            AppFeatures.reportException(e)
        }
    }

    /**
     * Writes into negativeView, the view that thirdAction fills, as does setMessage.
     */
    fun setMessageRes(@StringRes resId: Int): CommonDialog {
        builder.negativeView.setText(resId)
        return this
    }

    fun setMessage(value: String): CommonDialog {
        builder.negativeView.setText(value)
        return this
    }

    /**
     * With the default of true, a click on any of the three buttons tears the dialog down fully.
     */
    fun bindVisibility(visible: Boolean = true): CommonDialog {
        // The same callback serves all three buttons. true calls initView, the full teardown;
        // false only calls dialogDismiss, leaving the observer and builder bindings in place.
        val callback: (CommonDialog, TextView) -> Unit = { target, _ ->
            if (visible) {
                target.initView()
            } else {
                target.dialogDismiss()
            }
        }
        obtainCallbacks().onFirstCallback = callback
        obtainCallbacks().onSecondCallback = callback
        obtainCallbacks().onThirdCallback = callback
        return this
    }

    /**
     * Dialog keeps one dismiss listener, so a later awaitDismiss replaces this one.
     */
    fun setOnDismiss(listener: ((CommonDialog) -> Unit)?): CommonDialog {
        dialog.setOnDismissListener {
            listener?.invoke(this)
        }
        return this
    }

    /**
     * Writes into messageView, the view that fifthAction fills; setPositiveRes2 and
     * setPositiveText write to the same view.
     */
    fun setPositiveRes(@StringRes resId: Int): CommonDialog {
        builder.messageView.setText(resId)
        return this
    }

    /**
     * Writes into titleView, the view that firstAction fills, as does setNegativeText.
     */
    fun setNegativeRes(@StringRes resId: Int): CommonDialog {
        builder.titleView.setText(resId)
        return this
    }

    fun setNegativeText(value: String): CommonDialog {
        builder.titleView.setText(value)
        return this
    }

    /**
     * suspendCoroutine ignores cancellation, so the caller stays suspended until the dialog is
     * dismissed. The listener installed here replaces any listener from setOnDismiss and clears
     * the cancel listener before resuming.
     */
    suspend fun awaitDismiss() {
        return withContext(Dispatchers.Main) {
            suspendCoroutine { continuation ->
                dialog.setOnDismissListener {
                    dialog.setOnCancelListener(null)
                    continuation.resume(Unit)
                }
                showDialog()
            }
        }
    }

    /**
     * A positive click goes to onTitleBound with okView, which invokes the callback set by
     * setOnSecondButton.
     */
    override fun onPositiveClick(target: View) {
        super.onPositiveClick(target)
        listener?.onTitleBound(builder.okView)
    }

    /**
     * A negative click goes to onButtonBound with cancelView, which invokes the callback set by
     * setOnFirstButton.
     */
    override fun onNegativeClick(target: View) {
        super.onNegativeClick(target)
        listener?.onButtonBound(builder.cancelView)
    }

    /**
     * A neutral click goes to onMessageBound with messageView, which invokes the callback set by
     * setOnThirdButton.
     */
    override fun onNeutralClick(target: View) {
        super.onNeutralClick(target)
        listener?.onMessageBound(builder.messageView)
    }

    override fun initView() {
        // dismissInternal requires the main thread, so other threads hand the call off instead of
        // running it directly.
        val isOnMainThread = Looper.myLooper() == Looper.getMainLooper()
        if (isOnMainThread) {
            dismissInternal()
        } else {
            // lifecycleScope is cancelled once the owner is destroyed, so teardown queued from a
            // background thread after that point does not run.
            val scope = builder.buildFactory.lifecycleOwner.lifecycleScope
            scope.launch(Dispatchers.Main) {
                dismissInternal()
            }
        }
    }
    /**
     * Reads the input view that seventhAction fills; null when that view holds no text.
     */
    fun getMessageText(): CharSequence? = binding.input.text

    // Reuses the current listener when it is already a ListenerCallbacks, otherwise installs a new one
    fun obtainCallbacks(): ListenerCallbacks {
        val current = listener
        // The safe cast returns null for a null listener or for any other Listener type, and a new
        // ListenerCallbacks is installed in either case.
        val callbacks = current as? ListenerCallbacks ?: ListenerCallbacks(this).also {
            listener = it
        }
        return callbacks
    }

    fun setOnFirstButton(listener: ((CommonDialog, TextView) -> Unit)?): CommonDialog {
        obtainCallbacks().onSecondCallback = listener
        return this
    }

    fun setCanceledOnTouchOutside2(cancel: Boolean): CommonDialog {
        dialog.setCanceledOnTouchOutside(cancel)
        return this
    }

    fun setOnSecondButton(listener: ((CommonDialog, TextView) -> Unit)?): CommonDialog {
        obtainCallbacks().onThirdCallback = listener
        return this
    }

    fun setPositiveRes2(@StringRes resId: Int): CommonDialog {
        builder.messageView.setText(resId)
        return this
    }

    fun setPositiveText(value: String?): CommonDialog {
        builder.messageView.setText(value)
        return this
    }
    fun setOnThirdButton(listener: ((CommonDialog, TextView) -> Unit)?): CommonDialog {
        obtainCallbacks().onFirstCallback = listener
        return this
    }
}
