/*
 * Implements ChannelInfo by returning stored constructor values; clientId defaults to a new random
 * UUID for each instance, and getFlavor returns it.
 */
package unnamed

import java.util.UUID

data class ImmutableInitConfig(
    val isDebug: Boolean=false,
    val app_id: String="",
    val clientId: String= UUID.randomUUID().toString(),
    private val channel: String="unknown"

):ChannelInfo{

    override fun isEnabled(): Boolean =isDebug

    override fun getVersionName(): String =app_id

    override fun getFlavor(): String =clientId

    override fun getChannel(): String =channel

}
