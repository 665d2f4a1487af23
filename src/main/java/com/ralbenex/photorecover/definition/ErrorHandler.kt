/*
 * Restores the model after a failure by clearing its loading flag and handing its current mode to
 * lastMode; the throwable itself is not read.
 */
package com.ralbenex.photorecover.definition

/**
 * 错误处理器
 */
class ErrorHandler(private val model: DefinitionViewModel) {
    fun onError(it: Throwable?) {
        // 恢复状态
        model.setLoadingFlag(false)

        model.lastMode(model.getCurrentMode())
    }
}
