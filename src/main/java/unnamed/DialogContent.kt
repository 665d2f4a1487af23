package unnamed

/**
 * What a CommonDialog shows, slot by slot: DialogBuilder fills it and
 * DialogBuildFactory.buildFromConfig builds the dialog from it. The items are the title, the
 * message, the action text, the secondary text, the confirm and cancel buttons and the content
 * cell (text and input hint); a null item leaves its view hidden.
 */
class DialogContent {
    var titleItem: ItemStyle? = null
    var messageItem: ItemStyle? = null
    var actionItem: ItemStyle? = null
    var secondaryItem: ItemStyle? = null
    var confirmItem: ItemStyle? = null
    var cancelItem: ItemStyle? = null
    var contentItem: TextItem? = null

    /** The card behind the content; null keeps the layout's own background. */
    var contentBackground: RoundedBorderDrawable? = null
    var isImageVisible: Boolean = false
    var fixedWidth: Boolean = false
}
