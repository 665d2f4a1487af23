package com.ralbenex.accountaervice.moudle

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

/** The server's state of one paid function: [residue] is how many bought uses are left. */
@Keep
@Parcelize
class FunctionData(val residue: Int = 0) : Parcelable
