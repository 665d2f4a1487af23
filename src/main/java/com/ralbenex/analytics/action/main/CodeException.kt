/*
 * Abstract exception base whose subclasses must supply an integer error code.
 */
package com.ralbenex.analytics.action.main

abstract class CodeException(message: String?, cause: Throwable? = null) : Exception(message, cause) {
    abstract val errorCode: Int
}
