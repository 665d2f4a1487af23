/*
 * Stores the signed-in account's profile, login state, device details and per-vendor extras as
 * key-value pairs in one MMKV instance, which is opened under the ID "account_data_meter" when the
 * object is built. Each getter and setter is a thin wrapper that maps one interface property to a
 * fixed key or to a prefixed key. A value written through a setter is read back by the matching
 * getter, and this class keeps no cache of its own. clearAllData wipes the whole instance,
 * closeAllConsumableOrderData drops only the two consumable keys, and the enter-app counter is
 * read from a separate instance.
 */
package unnamed;

import com.ralbenex.accountaervice.JniLib;
import com.ralbenex.accountaervice.datastore.IAccountDataMeter;
import com.tencent.mmkv.MMKV;
import org.jetbrains.annotations.NotNull;

public final class AccountDataStore implements IAccountDataMeter {

    /**
     * This initializer opens the store, so MMKV must be initialized before the class is
     * constructed.
     */
    @NotNull
    public final MMKV store = MMKV.mmkvWithID("account_data_meter");

    /**
     * Key of the consumable order record, removed together with consumableNumKey by
     * closeAllConsumableOrderData.
     */
    @NotNull
    public final String consumableOrderKey = "consumable#orderData";

    @NotNull
    public final String consumableNumKey = "consumable#num";

    /**
     * Namespaces vendor extras so they cannot collide with the plain account keys:
     * huaweiKey("token") gives "huawei_extra_token", which is separate from the "token" entry used
     * by getToken.
     */
    public final String huaweiKey(String key) {
        return "huawei_extra_" + key;
    }

    /**
     * Uses the same scheme with its own prefix, so Huawei and Xiaomi extras stored under the same
     * caller key, e.g. "id", live in separate entries, "huawei_extra_id" and "xiaomi_extra_id".
     */
    public final String xiaomiKey(String key) {
        return "xiaomi_extra_" + key;
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    public void setHuaweiExtra(@NotNull String key, @Nullable String value) {
        this.store.encode(huaweiKey(key), value);
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    @Nullable
    public String getHuaweiExtra(@NotNull String key) {
        // The explicit null default makes a missing extra yield null rather than an empty string.
        return this.store.decodeString(huaweiKey(key), null);
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    public void setHuaweiBoolExtra(@NotNull String key, boolean value) {
        this.store.encode(huaweiKey(key), value);
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    public boolean getHuaweiBoolExtra(@NotNull String key, boolean defValue) {
        // The caller-supplied default is returned when the key was never written.
        return this.store.decodeBool(huaweiKey(key), defValue);
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    public void setXiaomiExtra(@NotNull String key, @Nullable String value) {
        this.store.encode(xiaomiKey(key), value);
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    @Nullable
    public String getXiaomiExtra(@NotNull String key) {
        return this.store.decodeString(xiaomiKey(key), null);
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    public void setXiaomiBoolExtra(@NotNull String key, boolean value) {
        this.store.encode(xiaomiKey(key), value);
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    public boolean getXiaomiBoolExtra(@NotNull String key, boolean defValue) {
        return this.store.decodeBool(xiaomiKey(key), defValue);
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    @Nullable
    public String getUserName() {
        // The one-argument decodeString returns null when the key is absent.
        return this.store.decodeString("userName");
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    public void setUserName(@Nullable String value) {
        this.store.encode("userName", value);
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    @Nullable
    public String getUserId() {
        return this.store.decodeString("userId");
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    public void setUserId(@Nullable String value) {
        this.store.encode("userId", value);
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    @Nullable
    public String getUserNO() {
        return this.store.decodeString("userNO");
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    public void setUserNO(@Nullable String value) {
        this.store.encode("userNO", value);
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    @Nullable
    public String getPhone() {
        return this.store.decodeString("phone");
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    public void setPhone(@Nullable String value) {
        this.store.encode("phone", value);
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    @Nullable
    public Boolean getMemPer() {
        // decodeBool without a default reads false for a missing key, and Boolean.valueOf never
        // yields null, so this returns FALSE rather than null when perMem has never been stored.
        return Boolean.valueOf(this.store.decodeBool("perMem"));
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    @Nullable
    public String getShowMemberBtnText() {
        // The member-prompt fields come in pairs: one key holds the literal text and a key ending
        // in "_res" holds a resource name. This class only reads these keys and has no setters for
        // them.
        return this.store.decodeString("showMemBtnText");
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    @Nullable
    public String getShowMemberTitle() {
        return this.store.decodeString("showMemberTitle");
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    @Nullable
    public String getShowMemberBtnTextResName() {
        return this.store.decodeString("showMemBtnText_res");
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    @Nullable
    public String getShowMemberTitleResName() {
        return this.store.decodeString("showMemberTitle_res");
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    @Nullable
    public String getShowMemberContent() {
        return this.store.decodeString("showMemberContent");
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    @Nullable
    public String getShowMemberContentResName() {
        return this.store.decodeString("showMemberContent_res");
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    @Nullable
    public String getUserAvatar() {
        return this.store.decodeString("userAvatar");
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    public void setUserAvatar(@Nullable String value) {
        this.store.encode("userAvatar", value);
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    @Nullable
    public String getLastLoginType() {
        return this.store.decodeString("lastLoginType");
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    public void setLastLoginType(@NotNull String value) {
        this.store.encode("lastLoginType", value);
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    public boolean getIsBindPhone() {
        // Defaults to false when unset; use containsIsBindPhoneKey to tell an unset flag apart
        // from a stored false.
        return this.store.decodeBool("isBindPhone", false);
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    public void setIsBindPhone(boolean isBindPhone) {
        this.store.encode("isBindPhone", isBindPhone);
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    public void clearAllData() {
        // Wipes every key in this instance, including the vendor extras and consumable keys,
        // before calling JniLib's clear. The "as_app" instance read by getEnterAppCount is left
        // untouched.
        this.store.clearAll();
        JniLib.INSTANCE.clear();
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    public int getEnterAppCount() {
        // Reads a separate MMKV instance, so clearAllData does not reset this counter; a missing
        // count decodes as 0.
        MMKV mmkvWithID = MMKV.mmkvWithID("as_app");
        return mmkvWithID.decodeInt("enterCount");
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    @Nullable
    public String getUnionID() {
        return this.store.decodeString("unionID", null);
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    public void setUnionID(@Nullable String unionID) {
        this.store.encode("unionID", unionID);
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    @Nullable
    public String getOpenID() {
        return this.store.decodeString("openID", null);
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    public void setOpenID(@Nullable String openID) {
        this.store.encode("openID", openID);
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    @Nullable
    public String getToken() {
        return this.store.decodeString("token");
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    public void setToken(@Nullable String token) {
        this.store.encode("token", token);
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    public boolean getIfThirdAccount() {
        return this.store.decodeBool("thirdLogin", false);
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    public void setIfThirdAccount(boolean isThirdAccount) {
        this.store.encode("thirdLogin", isThirdAccount);
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    public void saveOaid(@NotNull String oaid) {
        // Each save overwrites the previous OAID, and getOaid returns null until one has been
        // saved.
        this.store.encode("oaid", oaid);
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    @Nullable
    public String getOaid() {
        return this.store.decodeString("oaid", null);
    }

    /**
     * Exposed so that callers use the exact key strings that closeAllConsumableOrderData removes.
     */
    @NotNull
    public final String getConsumableOrderKey() {
        return this.consumableOrderKey;
    }

    @NotNull
    public final String getConsumableNumKey() {
        return this.consumableNumKey;
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    public boolean containsIsBindPhoneKey() {
        // Returns true once isBindPhone has been written, even if the stored value is false.
        return this.store.containsKey("isBindPhone");
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    public void closeAllConsumableOrderData() {
        // The order record and its count are removed together so that they cannot get out of step.
        this.store.remove(getConsumableOrderKey());
        this.store.remove(getConsumableNumKey());
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    public void saveDeviceModel(@NotNull String model) {
        this.store.encode("deviceModel", model);
    }

    @Override // com.ralbenex.accountaervice.datastore.IAccountDataMeter
    @NotNull
    public String getDeviceModel() {
        // A missing model is mapped to the empty string so that the non-null return type holds.
        String strDecodeString = this.store.decodeString("deviceModel");
        if (strDecodeString != null) {
            return strDecodeString;
        }
        return "";
    }
}
