package com.ralbenex.stickers

/**
 * Callback that takes a Result of any type and ignores it.
 */
private val NoOpResultCallback: (Result<Any?>) -> Unit = { }
