/*
 * Banner payload model: an optional list of entries whose strings default to null and numbers to
 * zero.
 */
package com.telsatec.aicore.api.load

import androidx.annotation.Keep

@Keep
data class BannerData @JvmOverloads constructor(var tip2: List<Data>? = null){
			
			@Keep
			data class Data(
				var small: String? = null,
				var big: String? = null,
				var viewNum: Int = 0,
				var pay: Int = 0,
				var style: Int = 0,
				var id: Long = 0,
				var labels: List<String>? = null
			)
}
