/*
 * Parcelable payment status that holds one optional sub-status string, which the checks below
 * compare exactly against fixed text values.
 */
package com.ralbenex.accountaervice.moudle

import android.os.Parcelable
import android.text.TextUtils

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class PayStatusDataV2(var subStatus: String? = null) : Data(), Parcelable {
    /**
     * A null or empty subStatus gives false here and in the next check.
     */
    fun isAliSubStateNoSign(): Boolean {
        return (!TextUtils.isEmpty(subStatus)) && "UNSIGN" == subStatus
    }

    fun isAliSubStateNormal(): Boolean {
        return !TextUtils.isEmpty(subStatus) && "NORMAL" == subStatus
    }

    /**
     * A null subStatus fails the equality test, so this returns false.
     */
    fun isNeedResumeRequestSubState(): Boolean {
        return "NEED_RESUME_REQUEST_SUB_STATE" == subStatus
    }
}
