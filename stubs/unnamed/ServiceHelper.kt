// Stand-in for the device-identifier SDK's client (the system's identifier service), which no registry
// serves; the app names it unnamed.ServiceHelper. Only the members its callers call are here.
package unnamed

import android.content.Context

/**
 * Stand-in for the device-identifier service's client. No such service runs on this host, so neither
 * instance is had ([getInstance] and [getSecondaryInstance] answer null) and the service reads as off;
 * an instance, were one made, has no identifiers to give.
 */
class ServiceHelper private constructor() {
    fun checkPermissions(list: List<String>): Boolean = false

    fun filterByKeys(list: List<String>): List<*>? = null

    fun getFirstValue(): String? = null
    fun getSecondValue(): String? = null
    fun getThirdValue(): String? = null
    fun getFourthValue(): String? = null
    fun getFifthValue(): String? = null
    fun getSixthValue(): String? = null
    fun getSeventhValue(): String? = null
    fun getEighthValue(): String? = null
    fun getNinthValue(): String? = null
    fun getTenthValue(): String? = null

    /** An identifier's change, as the service's content observer reports it: nothing is kept. */
    fun onIdentifierChanged(id: Int, identifier: String?) {
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): ServiceHelper? = null

        @JvmStatic
        fun getSecondaryInstance(context: Context): ServiceHelper? = null

        @JvmStatic
        fun isEnabled(): Boolean = false
    }
}
