package unnamed

/**
 * Makes the popups shown when a download fails for want of a network (the photofix page shows one on
 * its NET_ERROR_DIALOG event).
 */
object PopupFactory {

    /** A popup that tells the user there is no network each time it is shown. */
    class Popup internal constructor(val style: PopupStyle) {
        fun show() = ToastUtils.showNoNetwork()
    }

    fun create(style: PopupStyle): Popup = Popup(style)
}
