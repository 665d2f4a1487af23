/*
 * Carries one scheme number, which stays -1 when not supplied.
 */
package com.ralbenex.telsatec.configuration

import androidx.annotation.Keep

@Keep
data class SwitchingScheme @JvmOverloads constructor(
    var defaultScheme: Int = -1
)
