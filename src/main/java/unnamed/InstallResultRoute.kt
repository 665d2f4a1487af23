package unnamed

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/** Navigation route of the install result dialog; errorState is the result code it shows. */
@Serializable
@Keep
data class InstallResultRoute(val errorState: Int)
