package unnamed

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/** Navigation route of the install progress dialog of the face mosaic page. */
@Serializable
@Keep
data object InstallRoute
