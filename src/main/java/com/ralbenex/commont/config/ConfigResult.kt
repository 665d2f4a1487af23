/*
 * Carries the config items as one shared list plus separate item lists keyed by string.
 */
package com.ralbenex.commont.config

import androidx.annotation.Keep

@Keep
class ConfigResult @JvmOverloads constructor(
    val data: List<ConfigItem> = emptyList(),
    val channelData: Map<String, List<ConfigItem>> = emptyMap()
)
