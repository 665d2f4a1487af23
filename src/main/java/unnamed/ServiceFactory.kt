package unnamed

/** Makes the cloud folder of an account. */
interface ServiceFactory {
    fun create(baseUrl: String): CloudApi
}
