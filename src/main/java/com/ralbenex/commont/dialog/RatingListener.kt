/*
 * Handles clicks in the rating dialog. Every list click dismisses it, and the first two items also
 * persist the rated flag and open the app's store page; other positions and text clicks change
 * nothing else.
 */
package com.ralbenex.commont.dialog

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.ralbenex.commont.dialog.adapter.DialogItemAdapter
import unnamed.AppFeatures
import unnamed.SuperDialogHolder

class RatingListener(
    private val holder: SuperDialogHolder,
    private val preferences: SharedPreferences,
    private val key: String,
    private val factory: DialogBuildFactory
) : SuperDialogHolder.ClickListener {

    @SuppressLint("QueryPermissionsNeeded")
    override fun onListItemClick(adapter: DialogItemAdapter<*>, view: View, position: Int) {
        // Dismissal happens for every position, including the skip item.
        holder.dialog.dismiss()
        if (position == 0 || position == 1) {
            //设置已经评分
            preferences.edit()
                .putBoolean(key, true)
                .apply()
            val appPkg = factory.context.packageName
            val uri = Uri.parse("market://details?id=${appPkg}")
            try {
                var intent = Intent("android.intent.action.VIEW", uri)
                // When isHuaweiCached is true, the intent is pinned to the package below; if that
                // finds no activity, a fresh unpinned intent is started instead.
                if (AppFeatures.isHuaweiCached()) {
                    intent.setPackage("com.huawei.appmarket")
                }
                if (intent.resolveActivity(factory.context.packageManager) != null) {
                    val infos =
                        factory.context.packageManager.queryIntentActivities(intent, 0)
                    if (infos.isNotEmpty()) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        factory.context.startActivity(intent)
                        return
                    }
                }
                intent = Intent("android.intent.action.VIEW", uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Any exception from resolving or starting is swallowed, such as
                // ActivityNotFoundException when nothing handles the market URI, so the click ends
                // with only the dismissal and the saved flag.
                factory.context.startActivity(intent)
            } catch (e: Exception) {
            }
        }
    }

    override fun onTextClick(view: TextView) {
    }
}
