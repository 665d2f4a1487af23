package unnamed

import com.tencent.mmkv.MMKV

/**
 * The signed-in account as the app keeps it: its token and profile from the account data store
 * (DataMeterProxy), the MMKV file the screens keep their own state in, and the privacy-policy
 * agreement (PrivacyPolicyPrefs).
 */
class AccountCache : PrivacyPolicyPrefs() {

    /** True while an account is signed in, that is while a token is stored. */
    val isValid: Boolean get() = !getToken().isNullOrEmpty()

    companion object {

        @JvmStatic
        val store: MMKV get() = MMKV.defaultMMKV()

        @JvmStatic
        fun getToken(): String? = DataMeterProxy.INSTANCE.token

        @JvmStatic
        fun getUserId(): String? = DataMeterProxy.INSTANCE.userId

        @JvmStatic
        fun getMobile(): String? = DataMeterProxy.INSTANCE.phone

        @JvmStatic
        fun getNickName(): String? = DataMeterProxy.INSTANCE.userName

        /** The phone-only rows (reset password) show for an account bound to a phone number. */
        @JvmStatic
        fun isMobileVisible(): Boolean = DataMeterProxy.INSTANCE.getIsBindPhone()

        @JvmStatic
        fun setPhoneBound(bound: Boolean) {
            DataMeterProxy.INSTANCE.setIsBindPhone(bound)
        }
    }
}
