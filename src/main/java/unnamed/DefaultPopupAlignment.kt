package unnamed

import androidx.compose.ui.Alignment

/** The alignment a tip popup takes when none is given: Compose's own Popup default, the top start. */
class DefaultPopupAlignment : Alignment by Alignment.TopStart
