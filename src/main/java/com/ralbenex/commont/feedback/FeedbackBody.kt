/*
 * Carries one feedback submission. create fills in the user, VIP, device and channel fields
 * itself, so callers only supply the message text and the contact. @Keep stops the shrinker from
 * removing or renaming the class and its fields.
 */
package com.ralbenex.commont.feedback

import androidx.annotation.Keep
import unnamed.AppFeatures
import unnamed.VipManager

@Keep
data class FeedbackBody(
    val appName: String,
    val os: String,
    val content: String,
    val uid: String,
    val isVip: Boolean,
    val contact: String,
    val phoneType: String,
    val systemVersion: String,
    val appVersion: String,
) {
    companion object {
        fun create(
            content: String,
            contact: String,
        ): FeedbackBody {
            // uid is filled from the VipManager token, not from a separate user id.
            val userId = VipManager.getInstance().token
            val isVip = VipManager.getInstance().isVip()
            val phoneType =
                android.os.Build.MODEL
            val systemVersion = android.os.Build.VERSION.RELEASE
            // This prefix is joined to the flavor channel and passed as the ninth argument,
            // appVersion. For example, a cached Google result gives google_ followed by the
            // channel name.
            val header = if (AppFeatures.isGoogleCached()) "google_" else "china_"
            val channel =
                AppFeatures.getBuildConfig().flavorChannel
            return FeedbackBody(
                "telsatec",
                "android",
                content,
                userId,
                isVip,
                contact,
                phoneType,
                systemVersion,
                header + channel,
            )
        }
    }
}
