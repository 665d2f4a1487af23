package com.belroro.ads

import kotlinx.coroutines.CompletableDeferred

internal class InitDeferredLambda(
    private val ads: AdsUtils.BaseAds
) : () -> CompletableDeferred<Int> {

    override operator fun invoke(): CompletableDeferred<Int> {
        // Reuse the pending deferred if there is one, otherwise start a new one
        val deferred = ads.getInitDeferred() ?: CompletableDeferred<Int>()
        // Storing it back means later calls get this same deferred until it is cleared.
        ads.setInitDeferred(deferred)
        return deferred
    }
}
