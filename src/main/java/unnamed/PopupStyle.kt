package unnamed

/** The looks a popup of [PopupFactory] can take. */
enum class PopupStyle {
    /** The plain network-error notice. */
    DEFAULT
}
