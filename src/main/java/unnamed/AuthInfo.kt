/*
 * Immutable value of a provider name, open identifier and access token plus an optional display
 * name and avatar URL, read through getter methods.
 */
package unnamed

data class AuthInfo(
    private val authName: String,
    private val openId: String,
    private val accessToken: String,
    private val userName: String? = null,
    private val userAvatar: String? = null
) {
    fun getToken() = accessToken
    fun getAuthProvider() = authName
    fun getOpenIdentifier() = openId

    fun getDisplayName() = userName
    fun getAvatarUrl() = userAvatar
}
