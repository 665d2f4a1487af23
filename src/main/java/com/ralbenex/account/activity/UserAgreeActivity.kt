/*
 * Opens the agreement page for a chosen agreement type and builds the web address of each
 * agreement. Each start method puts an AGREEMENT_TYPE code into the intent and launches this
 * activity: 0 is the user agreement, 1 privacy, 2 user info and 3 the third-party SDK list. The
 * get…Url methods pass a fixed address and the same type code to buildAgreementUrl. That method
 * picks the name, language and channel values from AppFeatures flags and manifest meta-data, and
 * buildUrl joins them into one query string.
 */
package com.ralbenex.account.activity

import android.app.Activity
import android.content.Intent
import unnamed.AppFeatures
import unnamed.ManifestMetaData

/**
 * 通用用户协议页面
 */
class UserAgreeActivity : BaseUserAgreeActivity() {

    companion object {

        /**
         * 按协议类型启动协议页
         */
        @JvmStatic
        fun startWithType(act: Activity, type: Int) {
            // Passes any integer through as the type; the named start methods below are fixed
            // cases of this with codes 2, 1, 3 and 0.
            val intent = Intent(act, UserAgreeActivity::class.java).apply {
                putExtra("AGREEMENT_TYPE", type)
            }
            act.startActivity(intent)
        }

        @JvmStatic
        fun startUserInfo(act: Activity) {
            val intent = Intent(act, UserAgreeActivity::class.java).apply {
                putExtra("AGREEMENT_TYPE", 2)
            }
            act.startActivity(intent)
        }

        @JvmStatic
        fun startPrivacy(act: Activity) {
            val intent = Intent(act, UserAgreeActivity::class.java).apply {
                putExtra("AGREEMENT_TYPE", 1)
            }
            act.startActivity(intent)
        }

        @JvmStatic
        fun startThirdSdk(act: Activity) {
            val intent = Intent(act, UserAgreeActivity::class.java).apply {
                putExtra("AGREEMENT_TYPE", 3)
            }
            act.startActivity(intent)
        }

        @JvmStatic
        fun startUserAgreement(act: Activity) {
            val intent = Intent(act, UserAgreeActivity::class.java).apply {
                putExtra("AGREEMENT_TYPE", 0)
            }
            act.startActivity(intent)
        }

        /**
         * Each URL getter uses the same type code as its matching start method, so the per-type
         * language rule in buildAgreementUrl applies to it.
         */
        fun getUserInfoUrl(isChina: Boolean) =
            buildAgreementUrl("https://privacy.app.example/app/userInfo", isChina, 2)

        fun getPrivacyUrl(isChina: Boolean) =
            buildAgreementUrl("https://privacy.app.example/app/privacy", isChina, 1)

        fun getThirdSdkUrl(isChina: Boolean) =
            buildAgreementUrl("https://privacy.app.example/app/thirdSDK", isChina, 3)

        fun getUserAgreementUrl(isChina: Boolean) =
            buildAgreementUrl("https://privacy.app.example/app/userAgreement", isChina, 0)

        /**
         * Parameters are placed into the query in the fixed order name, os, language, channelNo;
         * when channelNo is not passed, it defaults to the UMENG_CHANNEL meta-data, or to an empty
         * string if that is missing.
         */
        private fun buildUrl(
            host: String,
            name: String,
            os: String = "android",
            language: String,
            channelNo: String = ManifestMetaData.getMetaData("UMENG_CHANNEL") ?: ""
        ) =
            "$host?name=$name&os=$os&language=$language&channelNo=$channelNo"

        /**
         * Example: getPrivacyUrl(false) on a non-QQ, non-premium build gives
         * ".../app/privacy?name=telsatec&os=android&language=en&channelNo=" plus the
         * UMENG_CHANNEL meta-data value.
         */
        private fun buildAgreementUrl(host: String, isChina: Boolean, agreementType: Int): String {
            // The name value depends only on AppFeatures.isQqCached(), not on the agreement type
            // or region.
            val name = if (AppFeatures.isQqCached()) {
                "adasdasdasd"
            } else {
                "telsatec"
            }
            // 个人信息清单（2）与第三方 SDK 清单（3）始终使用中文
            val language = if (agreementType == 2 ||
                agreementType == 3
            ) {
                "zh"
            } else {
                // Only types 0 and 1, plus any other code, reach this branch: isChina true gives
                // zh and false gives en.
                if (isChina) {
                    "zh"
                } else {
                    "en"
                }
            }
            // Channel precedence is as follows: isQqCached wins with "qq", then isPremiumUser
            // gives "old", and otherwise the manifest value is used. For example, a premium user
            // with isQqCached false gets channelNo=old whatever the manifest says.
            val channelNo = if (AppFeatures.isQqCached()) {
                "qq"
            } else {
                if (AppFeatures.isPremiumUser()) {
                    "old"
                } else {
                    ManifestMetaData.getMetaData("UMENG_CHANNEL") ?: ""
                }
            }
            return buildUrl(host, name, "android", language, channelNo)
        }
    }
}
