/*
 * Lists which of the permissions given at construction are not yet granted, as a numbered,
 * newline-separated text built from string resources. A companion map links each permission to its
 * message resource.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.os.Build
import com.ralbenex.commont.R

class PermissionChecker(val context: Context, vararg val permissions: String) {

    private fun getMessage(permission: String): String? {
        return permissionMessages[permission]?.run {
            // A non-positive resource id counts as no message, so getMessage returns null and the
            // permission is left out of the text.
            if (this <= 0) null
            else context.getString(this)
        }
    }

    /**
     * 全部权限是否已同意
     */
    fun isGranted(vararg permission: String): Boolean {
        return PermissionUtils.arePermissionsGranted(context, *permission)
    }

    /**
     * 构建未同意的权限
     */
    fun buildMissingMessages(): String {
        val builder = StringBuilder()
        // Numbering counts only appended messages, so if three permissions are missing and one has
        // no message, the lines read 1. and 2. with no gap.
        var indexOrder = 1
        for (index in permissions.indices) {
            if (!isGranted(permissions[index])) {
                getMessage(permissions[index])?.let { message ->
                    builder.append(indexOrder)
                        .append(".")
                        .append(message)
                        .append("\n")
                    indexOrder++
                }
            }
        }
        return builder.toString()
    }

    companion object {

        /**
         * 权限对应的文案
         */
        val permissionMessages = HashMap<String, Int>().apply {
            put(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.label_permission_message_1)
            put(Manifest.permission.CAMERA, R.string.label_permission_message_2)
            put(Manifest.permission.READ_PHONE_STATE, R.string.label_permission_message_3)
            put(Manifest.permission.RECORD_AUDIO, R.string.label_permission_message_4)

            // Media permissions get messages only on API 33 and above; on older devices they are
            // skipped in the text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                put(Manifest.permission.READ_MEDIA_IMAGES, R.string.label_permission_message_5)
                put(Manifest.permission.READ_MEDIA_VIDEO, R.string.label_permission_message_6)
                put(Manifest.permission.READ_MEDIA_AUDIO, R.string.label_permission_message_7)
            }

            put(Manifest.permission.POST_NOTIFICATIONS, R.string.label_permission_message_8)
        }
    }
}
