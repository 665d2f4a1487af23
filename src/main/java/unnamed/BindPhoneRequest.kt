package unnamed

/**
 * A third-party sign-in that still needs a phone number bound: the provider's name, the user's id and token there,
 * and the name and avatar it gave.
 */
data class BindPhoneRequest(
    val authName: String? = null,
    val openId: String? = null,
    val accessToken: String? = null,
    val userName: String? = null,
    val userAvatar: String? = null,
)
