// Stand-in for the Alibaba network SDK's cookie monitor, which no registry serves; the app names it
// unnamed.CookieHolder. Only the members its callers use are here.
package unnamed

/**
 * Stand-in for the network SDK's monitored cookie. The SDK is not in the build, so no cookie is
 * monitored: [getInstance] answers null. An instance keeps the cookie's name, text, domain and raw
 * header; [save] stores nothing further.
 */
class CookieHolder(@JvmField var cookieName: String?) {
    @JvmField var cookieText: String? = null
    @JvmField var domain: String? = null
    @JvmField var rawCookie: String? = null

    fun save() {
    }

    companion object {
        @JvmStatic
        fun getInstance(): CookieHolder? = null
    }
}
