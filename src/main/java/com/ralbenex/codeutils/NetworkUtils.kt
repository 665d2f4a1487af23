/*
 * Reports the active network's internet capability and transport through ConnectivityManager, and
 * passes default-network changes to registered listeners. The listener set and the single system
 * callback are shared state. Registering the first listener registers one default-network
 * callback, and removing the last listener unregisters it. Both paths are synchronized so the set
 * and the callback stay in step. The system callback runs off the main thread, so each event is
 * posted to the main looper before any listener is called.
 */
package com.ralbenex.codeutils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Network state from ConnectivityManager, and listeners told on the main thread when the default network comes
 * or goes. The system callback is registered while at least one listener is.
 */
object NetworkUtils {
    /** The kind of the connected network. */
    enum class NetworkType { WIFI, MOBILE, ETHERNET, UNKNOWN }

    /**
     * onDisconnected has an empty default, so implementers need only override onConnected.
     */
    interface OnNetworkStatusChangedListener {
        fun onDisconnected() {}
        fun onConnected(networkType: NetworkType?)
    }

    /** Calls [onInternetAvailable] each time a network comes up, while registered. */
    class NetworkListener(private val onInternetAvailable: () -> Unit) : OnNetworkStatusChangedListener {
        override fun onConnected(networkType: NetworkType?) = onInternetAvailable()
        fun register() = registerNetworkStatusChangedListener(this)
        fun unregister() = unregisterNetworkStatusChangedListener(this)
    }

    /**
     * In a copy-on-write set, each forEach in a posted event walks a snapshot, so a listener can
     * unregister itself while it is being notified. Adding the same listener twice keeps one
     * entry.
     */
    private val listeners = CopyOnWriteArraySet<OnNetworkStatusChangedListener>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private var systemCallback: ConnectivityManager.NetworkCallback? = null

    private fun manager(): ConnectivityManager =
        AppUtils.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * This is null when there is no active network or the system gives no capabilities for it.
     * Every check below then answers false or UNKNOWN.
     */
    private fun capabilities(): NetworkCapabilities? = manager().let { it.getNetworkCapabilities(it.activeNetwork) }

    @JvmStatic
    fun isConnected(): Boolean = capabilities()?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

    @JvmStatic
    fun isNetworkAvailable(): Boolean = isConnected()

    @JvmStatic
    fun isWifiConnected(): Boolean = capabilities()?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true

    @JvmStatic
    fun getNetworkType(): NetworkType {
        val caps = capabilities() ?: return NetworkType.UNKNOWN
        // Transports are checked in this order, so a network with both Wi-Fi and cellular reports
        // WIFI.
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.MOBILE
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkType.ETHERNET
            else -> NetworkType.UNKNOWN
        }
    }

    @JvmStatic
    fun isRegistered(listener: OnNetworkStatusChangedListener): Boolean = listener in listeners

    @JvmStatic
    @Synchronized
    fun registerNetworkStatusChangedListener(listener: OnNetworkStatusChangedListener) {
        listeners.add(listener)
        if (systemCallback == null) {
            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    // The network type is read when the posted block runs, not when onAvailable
                    // fires.
                    mainHandler.post { listeners.forEach { it.onConnected(getNetworkType()) } }
                }

                override fun onLost(network: Network) {
                    // If another network is already active by the time the post runs, the check
                    // skips onDisconnected.
                    mainHandler.post { if (!isConnected()) listeners.forEach { it.onDisconnected() } }
                }
            }
            manager().registerDefaultNetworkCallback(callback)
            systemCallback = callback
        }
    }

    @JvmStatic
    @Synchronized
    fun unregisterNetworkStatusChangedListener(listener: OnNetworkStatusChangedListener) {
        listeners.remove(listener)
        val callback = systemCallback
        if (listeners.isEmpty() && callback != null) {
            manager().unregisterNetworkCallback(callback)
            systemCallback = null
        }
    }

    /**
     * Each register and unregister alias below forwards to one of the two synchronized methods.
     */
    @JvmStatic
    fun registerListener(listener: OnNetworkStatusChangedListener) = registerNetworkStatusChangedListener(listener)

    @JvmStatic
    fun unregisterListener(listener: OnNetworkStatusChangedListener) = unregisterNetworkStatusChangedListener(listener)

    @JvmStatic
    fun registerStatusListener(listener: OnNetworkStatusChangedListener) = registerNetworkStatusChangedListener(listener)

    @JvmStatic
    fun unregisterStatusListener(listener: OnNetworkStatusChangedListener) = unregisterNetworkStatusChangedListener(listener)

    @JvmStatic
    fun registerConnectionCallback(listener: OnNetworkStatusChangedListener) = registerNetworkStatusChangedListener(listener)

    @JvmStatic
    fun unregisterNetworkListener(listener: OnNetworkStatusChangedListener) = unregisterNetworkStatusChangedListener(listener)
}
