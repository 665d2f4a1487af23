package unnamed

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/** Navigation route of the tutorial detail dialog. */
@Serializable
@Keep
data object TutorialDialogRoute
