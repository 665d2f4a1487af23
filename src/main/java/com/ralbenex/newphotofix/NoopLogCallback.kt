/*
 * A singleton function object that fits any (LogUtils2) -> Unit parameter.
 */
package com.ralbenex.newphotofix

import unnamed.LogUtils2

/**
 * 接收 [LogUtils2] 但不做任何事的空回调。
 */
object NoopLogCallback : (LogUtils2) -> Unit {
    override fun invoke(logger: LogUtils2) = Unit
}
