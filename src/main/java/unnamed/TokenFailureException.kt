package unnamed

import com.mobile.auth.gatewayauth.model.TokenRet

/**
 * A one-key login token request the auth SDK answered with a failure code; [ret] is that answer.
 */
class TokenFailureException(
    val ret: TokenRet,
    cause: Throwable? = null
) : Exception("code=${ret.code}, msg=${ret.msg}", cause)
