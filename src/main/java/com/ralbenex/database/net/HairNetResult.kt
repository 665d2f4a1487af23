/*
 * Response whose data groups HairBean lists under string keys.
 */
package com.ralbenex.database.net

import androidx.annotation.Keep
import com.ralbenex.database.bean.HairBean

@Keep
data class HairNetResult(
    val code: String, val msg: String, val data: MutableMap<String, List<HairBean>>
)
