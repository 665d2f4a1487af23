/*
 * Adapts an Observer<Int> by sending each emitted value through handleState. handleState passes
 * the value to the wrapped observer before any detach, so the terminal state is still delivered.
 */
package com.belroro.ads

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

internal class InitStateObserver(
    private val observer: Observer<Int>,
    private val data: MutableLiveData<Int>,
    private val ads: AdsUtils.BaseAds
) : Observer<Int> {

    override fun onChanged(value: Int) {
        handleState(value)
    }

    // Forwards the state and stops observing once initialisation has finished (-1 or 1)
    fun handleState(state: Int) {
        observer.onChanged(state)
        if (state == -1 || state == 1) {
            data.removeObserver(this)
            ads.setInitLiveData(null)
        }
    }
}
