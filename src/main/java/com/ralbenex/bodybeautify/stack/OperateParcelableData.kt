package com.ralbenex.bodybeautify.stack

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One saved beautify step: the mask and operate keys, the FU effect type, the operate's class
 * tag and the holder's class name, from which BeautifyOperateStack rebuilds the step.
 */
@Parcelize
class OperateParcelableData(
    var maskKey: String? = null,
    var dataKey: String? = null,
    var fuType: Int = 0,
    var classType: String? = null,
    var transitionClassName: String? = null
) : Parcelable
