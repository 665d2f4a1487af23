package unnamed

import com.tencent.mmkv.MMKV
import kotlin.properties.ReadWriteProperty

abstract class PrivacyPolicyPrefs {
    companion object {
        /**
         * Persisted key name; renaming it loses previously saved agreement, which then reads back
         * as false.
         */
        const val KEY_AGREE_PRIVACY_POLICY = "isAgreePrivacyPolicy"
    }

    // Backed by the default MMKV instance, defaults to false when the key is absent
    private val privacyPolicyProperty: ReadWriteProperty<Any?, Boolean> = PreferenceDelegates.GenericDelegate(
        MMKV.defaultMMKV(),
        KEY_AGREE_PRIVACY_POLICY,
        false,
        Boolean::class.javaObjectType,
    )

    var isAgreePrivacyPolicy by privacyPolicyProperty
}
