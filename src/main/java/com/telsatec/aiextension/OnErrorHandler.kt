/*
 * Serves as a (Throwable?) -> Unit callback: it ignores the throwable, even null, and clears the
 * processing flag before the job.
 */
package com.telsatec.aiextension

/**
 * 重置处理状态并清除任务
 */
class OnErrorHandler(private val model: AiExtensionViewModel) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        model.setProcessing(false)
        model.setJob(null)
    }
}
