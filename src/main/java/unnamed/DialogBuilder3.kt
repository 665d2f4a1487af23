/*
 * Collects a dialog's title, message, list items, bounds and cancel flags through chained setters.
 * It turns them into a SnapItemConfig, which the factory builds into a SuperDialogHolder.
 * createDialog fills in the config and the DialogStyle controller, then caches the config. build()
 * reuses that cached config, so setters called after the first build reach it only if createDialog
 * is called again.
 */
package unnamed

import android.graphics.Rect
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import com.ralbenex.commont.dialog.DialogBuildFactory

class DialogBuilder3(private val factory: DialogBuildFactory) : DialogBuilderBase<SuperDialogHolder>() {

    /**
     * The initial capacity of 4 is not a limit; items appear in the order the addItem calls were
     * made.
     */
    private val items = ArrayList<Bean>(4)
    private var titleRes : Int? = null
    private var title: CharSequence? = null
    private var messageRes : Int? = null
    private var message: CharSequence? = null
    private var bounds: Rect? = null
    private var cancelable: Boolean = false
    private var dialog: SnapItemConfig? = null
    private var canceledOnTouchOutside: Boolean = true
    val controller = DialogStyle(factory.context)

    fun addItemRes(@StringRes textRes: Int, @ColorInt textColor: Int? = null): DialogBuilder3 {
        this.items.add(Bean(null, textRes, textColor))
        return this
    }

    fun addItemText(text: String, @ColorInt textColor: Int? = null): DialogBuilder3 {
        this.items.add(Bean(text, null, textColor))
        return this
    }

    private val orCreateDialog: SnapItemConfig
        get() {
            return this.dialog ?: createDialog()
        }

    override fun build(): SuperDialogHolder {
        return factory.buildListFromConfig(orCreateDialog).build()
    }

    fun createDialog(): SnapItemConfig {
        // Reuses the cached config when there is one, rewriting the title, message and bounds on
        // each call, so every call reflects the current setter values.
        val config = dialog ?: SnapItemConfig()
        config.endPosition = buildText(this.titleRes, this.title)
        config.centerPosition = buildText(this.messageRes, this.message)
        config.bounds = this.bounds
        // cancelable is written to controller.isEnabled and canceledOnTouchOutside to
        // controller.isCancelable; their defaults are false and true.
        controller.isEnabled = cancelable
        controller.isCancelable = canceledOnTouchOutside

        val itemCount = items.size

        // When no items were added, config.items is not assigned at all.
        if (itemCount > 0) {
            val configItems = ArrayList<MultipleTipsItemBean>(itemCount)
            for (item in this.items) {
                configItems.add(item.toItemModel())
            }
            config.items = configItems
        }

        // Runs after the cancel flags above are written, so the config receives their current
        // values.
        controller.applyTo(config)
        this.dialog = config
        return config
    }

    private fun buildText(@StringRes textRes: Int?, text: CharSequence?): ItemStyle? {
        // Returns null only when neither a resource nor text was given; if both were set, both are
        // passed into the ItemStyle.
        return if (textRes == null && text == null) {
            null
        } else {
            ItemStyle(
                text = text,
                titleRes = textRes,
            )
        }
    }

    fun setMessageRes(@StringRes textRes: Int): DialogBuilder3 {
        this.messageRes = textRes
        return this
    }

    fun setMessage(message: CharSequence): DialogBuilder3 {
        this.message = message
        return this
    }

    fun setBounds(bounds: Rect): DialogBuilder3 {
        this.bounds = bounds
        return this
    }

    fun setCancelable(cancelable: Boolean): DialogBuilder3 {
        this.cancelable = cancelable
        return this
    }

    fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean): DialogBuilder3 {
        this.canceledOnTouchOutside = canceledOnTouchOutside
        return this
    }

    fun setTitleRes(@StringRes titleRes: Int): DialogBuilder3 {
        this.titleRes = titleRes
        return this
    }

    fun setTitle(title: String): DialogBuilder3 {
        this.title = title
        return this
    }

    private data class Bean(
        val text: String? = null,
        @StringRes
        val textRes: Int? = null,
        @ColorInt
        val textColor: Int? = null
    ) {

        /**
         * Builds the default and selected styles as two separate ItemStyle instances with
         * identical text, resource and colour, so the item looks the same in both states.
         */
        fun toItemModel(): MultipleTipsItemBean {
            val result = MultipleTipsItemBean()
            result.defaultTextBean = ItemStyle(
                text = text,
                titleRes = textRes,
                textColor = textColor,
            )
            result.selectTextBean = ItemStyle(
                text = text,
                titleRes = textRes,
                textColor = textColor,
            )
            return result
        }
    }

}
