/*
 * Ties a CountDownTimer to a lifecycle. Registered as an observer, it starts on the owner's
 * ON_CREATE and forwards ticks to onTick. On ON_DESTROY or a natural finish it removes itself from
 * the owner, and destroy also cancels the countdown.
 */
package com.ralbenex.account.utils

import android.os.CountDownTimer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleCountDownTimer(
    durationMillis: Long,
    intervalMillis: Long,
    private val onTick: (millisUntilFinished: Long) -> Unit = {},
    private val onJobFinish: () -> Unit = {}
) : CountDownTimer(durationMillis, intervalMillis), LifecycleEventObserver {

    private var hasStarted = false
    private var owner: LifecycleOwner? = null

    override fun onTick(millisUntilFinished: Long) {
        onTick.invoke(millisUntilFinished)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                // hasStarted is never reset, so each instance starts at most once even if
                // ON_CREATE is seen again.
                if (!hasStarted) {
                    owner = source
                    start()
                    hasStarted = true
                }
            }

            Lifecycle.Event.ON_DESTROY -> {
                onDestroy()
            }

            else -> Unit
        }
    }

    override fun onFinish() {
        // onJobFinish runs only when the countdown completes, not when ON_DESTROY cancels it.
        onJobFinish.invoke()
        unbindOwner()
    }

    private fun onDestroy() {
        unbindOwner()
        cancel()
    }

    fun unbindOwner() {
        owner?.lifecycle?.removeObserver(this)
        owner = null
    }
}
