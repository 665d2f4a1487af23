/*
 * Response wrapper with nullable string code and message plus optional banner data.
 */
package com.telsatec.aicore.api.load

import androidx.annotation.Keep

@Keep
data class BannerNetResult @JvmOverloads constructor(
	var code: String?,
	var msg: String?,
	var data: BannerData? = null
)
