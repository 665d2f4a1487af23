package com.ralbenex.network

import android.content.Context
import okhttp3.OkHttpClient
import unnamed.RetrofitFactory

/**
 * The app's shared HTTP client for the ads start-up: [init] builds it once for the application,
 * and the ads remote config (unnamed.RemoteConfigApi) goes through it.
 */
class BLNetwork private constructor() {

    private var httpClient: OkHttpClient? = null

    /** The client [init] built; reading it before [init] throws. */
    val client: OkHttpClient
        get() = checkNotNull(httpClient) { "BLNetwork.init was not called" }

    /** Builds the client once for the application [context]; later calls keep the first one. */
    @Synchronized
    fun init(context: Context) {
        if (httpClient == null) {
            httpClient = RetrofitFactory.newClientBuilder("BLNetwork").build()
        }
    }

    companion object {
        private val sharedInstance by lazy { BLNetwork() }

        @JvmStatic
        fun getInstance(): BLNetwork = sharedInstance
    }
}
