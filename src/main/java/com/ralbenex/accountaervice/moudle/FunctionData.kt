package com.ralbenex.accountaervice.moudle

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
class FunctionData : Parcelable
