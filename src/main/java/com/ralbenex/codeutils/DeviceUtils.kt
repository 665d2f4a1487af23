package com.ralbenex.codeutils

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import java.net.NetworkInterface

/** Device facts for the account server's request headers. */
object DeviceUtils {

    @JvmStatic
    fun getManufacturer(): String = Build.MANUFACTURER

    @JvmStatic
    fun getModel(): String = Build.MODEL?.trim() ?: ""

    /** The Wi-Fi interface's hardware address as "aa:bb:..", or "" when the system hides it. */
    @JvmStatic
    fun getMacAddress(): String {
        val wlan = NetworkInterface.getNetworkInterfaces()?.toList()
            ?.firstOrNull { it.name.equals("wlan0", ignoreCase = true) }
        val bytes = wlan?.hardwareAddress ?: return ""
        return bytes.joinToString(":") { "%02x".format(it.toInt() and 0xff) }
    }

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getAndroidId(): String =
        Settings.Secure.getString(AppUtils.getApplication().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
