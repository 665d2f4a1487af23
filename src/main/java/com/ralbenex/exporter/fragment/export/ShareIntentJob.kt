/*
 * Shares one file through ShareHelper and reports the outcome as a code. When a target package
 * exists, it first checks that the app is installed. It calls fragment.requireContext, which
 * throws when the fragment is not attached, and ExportHandle.shareOnMainThread runs it on the main
 * dispatcher.
 */
package com.ralbenex.exporter.fragment.export

import java.io.File
import unnamed.ShareHelper
import unnamed.ShareUtils
import unnamed.Logger as XLog
import unnamed.mapShareCode

/**
 * 分享文件，返回 0 表示成功，5 表示目标应用未安装，6 表示分享失败
 */
internal class ShareIntentJob(
    private val shareType: Int,
    private val fragment: ExportImageFragment, private val file: File
) {

    suspend operator fun invoke(): Int {
        // The local shareType shadows the constructor value, so the mapped code is what the
        // package lookup, the log and ShareHelper receive.
        val shareType = mapShareCode(shareType)
        val packageName = ShareUtils.getPackageName(shareType)

        val logCount = XLog.settings().methodCount
        val logOffset = XLog.settings().methodOffset
        // Same logger pinning as in resolveFile: the method count and offset read at entry are
        // kept for this one log line.
        if (XLog.settings().isEnabled) {
            val previousCount: Int
            val previousOffset: Int
            synchronized(XLog.settings()) {
                previousCount = XLog.settings().methodCount
                previousOffset = XLog.settings().methodOffset
            }
            XLog.settings().methodCount = logCount
            XLog.settings().methodOffset = logOffset
            try {
                XLog.i("ExportHandle", "shareType: $shareType", "packageName: $packageName")
            } finally {
                synchronized(XLog.settings()) {
                    // 仅在期间未被其他调用修改时恢复原有设置
                    if (XLog.settings().methodCount == logCount && XLog.settings().methodOffset == logOffset) {
                        XLog.settings().methodCount = previousCount
                        XLog.settings().methodOffset = previousOffset
                    }
                }
            }
        }

        // With no package name there is no app to check, so ShareHelper gets a null package.
        return if (packageName == null) {
            if (ShareHelper.share(
                    fragment.requireContext(),
                    shareType,
                    2002,
                    null,
                    file,
                    fragment
                )
            ) {
                0
            } else {
                6
            }

        } else {
            // The install check comes first, so a missing app returns 5 without any share attempt;
            // ExportAndShareJob shows a dedicated message for that code.
            if (!ShareUtils.isAppInstalled(fragment.requireContext(), packageName)) {
                5
            } else if (ShareHelper.share(
                    fragment.requireContext(),
                    shareType,
                    2002,
                    packageName,
                    file,
                    fragment
                )
            ) {
                0
            } else {
                6
            }
        }
    }
}
