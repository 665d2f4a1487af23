/*
 * delay suspends without blocking a thread; if the coroutine is cancelled during the wait, the
 * toast is never shown.
 */
package com.ralbenex.newphotofix

import kotlinx.coroutines.delay
import unnamed.ToastUtils

/**
 * 延迟 3 秒后以 Toast 显示给定文本。
 */
class ShowDelayedToast(private val state: String) {
    suspend operator fun invoke() {
        delay(3000)
        ToastUtils.show(state)
    }
}
