package com.ralbenex.codeutils

import android.content.Intent
import android.net.Uri

/** Hands the downloaded package at [uri] to the system installer. */
fun installApk(uri: Uri) {
    val intent = Intent(Intent.ACTION_VIEW)
        .setDataAndType(uri, "application/vnd.android.package-archive")
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    AppUtils.getApplication().startActivity(intent)
}
