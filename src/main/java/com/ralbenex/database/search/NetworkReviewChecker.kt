/*
 * Checks text with the remote reviewer and returns its verdict; if that call throws, the error is
 * logged and the fallback checker decides instead.
 */
package com.ralbenex.database.search

import unnamed.FallbackTextChecker
import unnamed.LogUtils2
import unnamed.NetworkTextReviewer

/**
 * 网络审核检查器 - 通过网络接口进行文本审核，失败时回滚到DFA检查
 */
class NetworkReviewChecker(
    private val remoteReviewer: NetworkTextReviewer,
    private val fallbackChecker: FallbackTextChecker
): TextSearchChecker {
    override suspend fun check(text: String): Boolean {
        return try {
            val result = remoteReviewer.check(text)
            LogUtils2.runWithTemporaryState { LogUtils2.e("Network review success", text, result) }
            result
        } catch (e: Throwable) {
            // Any exception or error from the remote call leads here, not only network failures.
            LogUtils2.runWithTemporaryState { LogUtils2.e("Network review failed, fallback to DFA", text, e) }
            fallbackChecker.check(text)
        }
    }
}
