/*
 * Wraps only the type tag of the response's instrumentation object.
 */
package com.ralbenex.database.search.bing

import androidx.annotation.Keep

@Keep
data class Instrumentation(
    val _type: String
)
