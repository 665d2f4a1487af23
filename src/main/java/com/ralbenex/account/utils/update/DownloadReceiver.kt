/*
 * Receives system DownloadManager broadcasts. A completed download's id is passed to UpdateManager
 * for installation, and a click on the download notification opens the system downloads list. Both
 * paths act only when UpdateManager.isDownloadId accepts the id, so other apps' downloads are
 * ignored.
 */
package com.ralbenex.account.utils.update

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import unnamed.UpdateManager

class DownloadReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without an action is dropped before either branch compares it.
        if (intent.action == null) return
        if (intent.action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            //如果注册的ACTION_DOWNLOAD_COMPLETE事件是该广播的接收对象，直接调用installDownloadedFile方法即可
            val id = intent.getLongExtra(
                DownloadManager.EXTRA_DOWNLOAD_ID, -1L
            )
            if (UpdateManager.isDownloadId(id)) {
                UpdateManager.installDownloadedFile(id)
            }

        } else if (intent.action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            val id = intent.getLongExtra(
                DownloadManager.EXTRA_DOWNLOAD_ID, -1L
            )
            if (UpdateManager.isDownloadId(id)) {
                val viewDownloadIntent =
                    Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
                // Starting an activity from a receiver's context, not an activity, needs NEW_TASK.
                viewDownloadIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(viewDownloadIntent)
            }
        }
    }
}
