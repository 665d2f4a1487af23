/*
 * Gathers dialog content through chained setters: title, message and footer (each as a resource id
 * or a literal), extra text rows, window bounds, size and cancelable. applyToDialog writes the
 * stored values into one cached SnapItemConfig and hands it, with the cancelable flag, to the
 * DialogStyle presenter. build runs that step and passes the config to the factory to produce a
 * SuperDialogHolder. Setters should be called before build, because most of them only store values
 * until applyToDialog runs.
 */
package unnamed

import android.graphics.Rect
import androidx.annotation.StringRes
import com.ralbenex.commont.dialog.DialogBuildFactory

/**
 * Each setter returns this, and all state stays in fields, so the same builder can be applied
 * again after further changes.
 */
class DialogBuilder2(private val factory: DialogBuildFactory) : DialogBuilderBase<SuperDialogHolder>() {

    /**
     * Reaches the presenter only during applyToDialog.
     */
    private var cancelable: Boolean = false

    /**
     * A resource id and a literal can both be stored. makeText passes both into one ItemStyle, and
     * neither clears the other here.
     */
    @StringRes
    private var titleRes: Int? = null
    private var title: String? = null

    @StringRes
    private var messageRes: Int? = null
    private var message: String? = null

    @StringRes
    private var footerRes: Int? = null
    private var footer: String? = null

    private var windowBounds: Rect? = null
    /**
     * Created on the first applyToDialog and reused afterwards, so repeated builds mutate the same
     * config object.
     */
    private var dialog: SnapItemConfig? = null

    /**
     * Rows keep insertion order. The capacity of 4 is only a starting size.
     */
    private val texts = ArrayList<Bean>(4)

    /**
     * Created at construction from the factory's context. setSize writes into it at once, unlike
     * the other setters.
     */
    val presenter = DialogStyle(factory.context)

    /**
     * A null argument leaves that dimension unchanged. For example, setSize(height = 300) changes
     * only the height.
     */
    fun setSize(width: Int? = null, height: Int? = null): DialogBuilder2 {
        if (width != null) {
            presenter.setWidth(width)
        }

        if (height != null) {
            presenter.setHeight(height)
        }
        return this
    }

    fun setCancelable(cancelable: Boolean): DialogBuilder2 {
        this.cancelable = cancelable

        return this
    }

    fun setTitleRes(@StringRes titleRes: Int): DialogBuilder2 {
        this.titleRes = titleRes

        return this
    }

    fun setTitle(title: String): DialogBuilder2 {
        this.title = title

        return this
    }


    /**
     * The parameter is named titleRes, but its value is stored as the message resource.
     */
    fun setMessageRes(@StringRes titleRes: Int): DialogBuilder2 {
        this.messageRes = titleRes

        return this
    }

    fun setMessage(message: String): DialogBuilder2 {
        this.message = message

        return this
    }

    fun setFooterRes(@StringRes titleRes: Int): DialogBuilder2 {
        this.footerRes = titleRes

        return this
    }

    fun setFooter(footer: String): DialogBuilder2 {
        this.footer = footer

        return this
    }


    fun setWindowBounds(windowBounds: Rect): DialogBuilder2 {
        this.windowBounds = windowBounds

        return this
    }

    /**
     * Every call appends a new row, and duplicates become separate rows.
     */
    fun addText(text: String): DialogBuilder2 {
        texts.add(Bean(text = text))
        return this
    }

    fun addTextRes(@StringRes textRes: Int): DialogBuilder2 {
        texts.add(Bean(textRes = textRes))
        return this
    }

    fun addTextWithRight(text: String, rightText: String? = null): DialogBuilder2 {
        texts.add(Bean(text = text, rightText = rightText))
        return this
    }

    fun addTextResWithRight(@StringRes textRes: Int, rightText: String?): DialogBuilder2 {
        texts.add(Bean(textRes = textRes, rightText = rightText))
        return this
    }

    fun addTextWithRightRes(text: String, @StringRes rightTextRes: Int? = null): DialogBuilder2 {
        texts.add(Bean(text = text, rightTextRes = rightTextRes))
        return this
    }

    fun addTextResWithRightRes(@StringRes textRes: Int, @StringRes rightTextRes: Int?): DialogBuilder2 {
        texts.add(Bean(textRes = textRes, rightTextRes = rightTextRes))
        return this
    }

    fun applyToDialog(): SnapItemConfig {
        // Fields are overwritten on each call: the title goes to endPosition, the message to
        // centerPosition and the footer to startPosition. A null windowBounds clears bounds.
        val dialog = this.dialog ?: SnapItemConfig()
        this.dialog = dialog

        dialog.endPosition = makeText(titleRes, title)
        dialog.centerPosition = makeText(messageRes, message)
        dialog.startPosition = makeText(footerRes, footer)
        dialog.bounds = windowBounds
        presenter.setCancelable(cancelable)

        val size = texts.size
        // With zero rows, items is not assigned and keeps whatever value the config already held.
        if (size > 0) {
            val list = ArrayList<MultipleTipsItemBean>(size)

            for (bean in texts) {
                list.add(bean.toItem())
            }

            dialog.items = list
        }

        // Runs after every field is written, so the presenter receives the completed config.
        presenter.setConfig(dialog)
        return dialog
    }

    /**
     * Returns null when neither value is set, which leaves that position empty.
     */
    fun makeText(@StringRes titleRes: Int?, text: String?): ItemStyle? {
        if (titleRes == null && text == null) {
            return null
        }

        return ItemStyle(titleRes = titleRes, text = text)
    }

    fun getOrCreateDialog(): SnapItemConfig {
        // Reuses the cached config without reapplying; it applies only when none exists yet.
        return this.dialog ?: applyToDialog()
    }

    override fun build(): SuperDialogHolder {
        // Reapplies first so that setter calls made after an earlier apply are included.
        // getOrCreateDialog then returns that same cached config.
        applyToDialog()

        return factory.buildListFromConfig(getOrCreateDialog()).build()
    }


    data class Bean(val text: String? = null, @StringRes val textRes: Int? = null,
        val rightText: String? = null, @StringRes val rightTextRes: Int? = null) {

        /**
         * Default and selected states get separate ItemStyle instances with the same text, so
         * changing one leaves the other untouched. Right text is attached only when a literal or a
         * resource was given. Otherwise rightTextBean keeps the MultipleTipsItemBean default.
         */
        fun toItem(): MultipleTipsItemBean {
            val item = MultipleTipsItemBean()
            item.defaultTextBean = ItemStyle(titleRes = textRes, text = text)
            item.selectTextBean = ItemStyle(titleRes = textRes, text = text)

            if (rightText != null || rightTextRes != null) {
                item.rightTextBean = ItemStyle(titleRes = rightTextRes, text = rightText)
            }

            return item
        }
    }

}
