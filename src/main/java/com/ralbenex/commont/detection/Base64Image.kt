/*
 * Wraps one base64 string for an image carried in a detection response.
 */
package com.ralbenex.commont.detection

import androidx.annotation.Keep

@Keep
data class Base64Image(val base64: String)
