package unnamed

/**
 * Base URL of the account server. The host is a placeholder: the server is not part of this tree.
 */
object BaseUrlConfig {
    private const val BASE_URL = "https://account.example/"

    @JvmStatic
    fun getBaseUrl(): String = BASE_URL
}
