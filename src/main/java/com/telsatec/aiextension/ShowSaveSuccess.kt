/*
 * Shows the ai_core_save_success string as a toast.
 */
package com.telsatec.aiextension

import com.telsatec.aicore.R
import unnamed.ToastUtils

fun showSaveSuccess() =
    ToastUtils.show(R.string.ai_core_save_success)
