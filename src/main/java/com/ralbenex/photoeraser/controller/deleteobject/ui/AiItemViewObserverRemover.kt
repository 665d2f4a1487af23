/*
 * Ends a Compose disposable effect by logging, then detaching the given global layout listener
 * from the view's tree observer.
 */
package com.ralbenex.photoeraser.controller.deleteobject.ui

import android.view.View
import android.view.ViewTreeObserver
import androidx.compose.runtime.DisposableEffectResult
import unnamed.LogUtils2

class AiItemViewObserverRemover(
    private val view: View,
    private val listener: ViewTreeObserver.OnGlobalLayoutListener
) : DisposableEffectResult {
    override fun dispose() {
        LogUtils2.log("onDispose")
        // Removal matches by listener instance, so this must be the same object that was
        // registered.
        view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }
}
