package com.ralbenex.codeutils

/** Names the agreement and privacy texts put in: the app's own name. */
object CodeUtils {
    @JvmStatic
    fun getAppName(): String = AppInfo.getAppName()

    /** The name the login agreement text carries (its format argument), as in the other agreement texts. */
    @JvmStatic
    fun getAgreementName(): String = AppInfo.getAppName()
}
