/*
 * A serializable record holding a single report flag under a fixed serial name.
 */
package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.telsatec.facemosaic.page.feedback.FeedBack")
data class FeedBack(
    val report: Boolean
)
