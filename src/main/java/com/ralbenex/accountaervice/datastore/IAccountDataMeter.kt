/*
 * Declares a contract for storing an account's profile fields, token, phone-binding flag,
 * per-vendor string and boolean extras, login type, device model, oaid and counters, with no
 * implementation here. Members declared var need both getter and setter, while val members are
 * read-only through this interface. @Keep stops code shrinking from removing or renaming it.
 */
package com.ralbenex.accountaervice.datastore

import androidx.annotation.Keep

@Keep
interface IAccountDataMeter {

    var userId: String?

    var userName: String?

    var userAvatar: String?

    var userNO: String?

    var ifThirdAccount : Boolean

    var token: String?

    var unionID: String?

    var openID: String?

    var phone: String?

    fun getIsBindPhone(): Boolean

    fun setIsBindPhone(isBindPhone: Boolean)

    fun containsIsBindPhoneKey():Boolean

    val showMemberTitle: String?

    val showMemberContent: String?

    val showMemberBtnText: String?

    val showMemberTitleResName: String?

    val showMemberContentResName: String?

    val showMemberBtnTextResName: String?

    fun setXiaomiExtra(key: String, value: String?)

    fun getXiaomiExtra(key: String): String?

    fun setHuaweiExtra(key: String, value: String?)

    fun getHuaweiExtra(key: String): String?

    fun setXiaomiBoolExtra(key: String, boolean: Boolean)

    /**
     * Kotlin makes overriding implementations inherit this false default; they cannot declare
     * their own.
     */
    fun getXiaomiBoolExtra(key: String, defValue: Boolean = false): Boolean

    fun setHuaweiBoolExtra(key: String, boolean: Boolean)

    fun getHuaweiBoolExtra(key: String, defValue: Boolean = false): Boolean

    fun getLastLoginType(): String?

    fun setLastLoginType(type: String)

    fun getDeviceModel(): String?

    fun saveDeviceModel(model: String)


    val enterAppCount: Int

    fun clearAllData()

    fun closeAllConsumableOrderData()

    val oaid: String?

    fun saveOaid(oaid: String)

    /**
     * Nullable Boolean, so callers must treat null as a third state besides true and false.
     */
    val memPer: Boolean?
}
