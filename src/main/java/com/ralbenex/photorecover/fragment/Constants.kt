package com.ralbenex.photorecover.fragment

/**
 * Keys of the old-photo result and the restoration service's sign-in. The service host is a
 * placeholder and no client credentials are shipped; the service's own sign-in refuses them, while the
 * stand-in server (stubs/server) hands a token to any client that asks.
 */
object Constants {
    const val KEY_IMAGE_PATH = "image_path"
    const val KEY_IMAGE_SRC = "image_src"

    const val CLIENT_ID = ""
    const val CLIENT_SECRET = ""

    private const val TOKEN_URL = "https://oldphoto.example/oauth/2.0/token"

    class TokenUrl(val url: String)

    fun getTokenUrl(clientId: String, clientSecret: String): TokenUrl =
        TokenUrl("$TOKEN_URL?grant_type=client_credentials&client_id=$clientId&client_secret=$clientSecret")
}
