/*
 * A callable wrapper: invoking the instance simply suspends on content.awaitAnimation and returns
 * when that does.
 */
package com.ralbenex.newphotofix

import unnamed.ImageFixContent

/**
 * 挂起等待 [ImageFixContent] 的动画结束。
 */
class AwaitResult(private val content: ImageFixContent) {
    suspend operator fun invoke() {
        content.awaitAnimation()
    }
}
