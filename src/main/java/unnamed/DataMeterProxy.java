/*
 * Forwards every account data call to one delegate that the app installs at runtime, and answers
 * with a neutral value while none is installed. The neutral values are false for flags, 0 for the
 * count, null for strings and the boxed Boolean, the supplied default for the keyed boolean
 * getters, and no action for writes. The delegate lives in a static field, so it is shared by
 * INSTANCE and by any other instance. Each method copies that field into a local once, so the null
 * check and the call use the same object even if setDelegate runs in between. Parameters marked
 * NotNull are checked with getClass(), which throws NullPointerException before the delegate is
 * consulted.
 */
package unnamed;

import com.ralbenex.accountaervice.datastore.IAccountDataMeter;
import org.jetbrains.annotations.NotNull;

public final class DataMeterProxy implements IAccountDataMeter {
    /**
     * Shared entry point. Further instances can be constructed, but they read the same static
     * delegate.
     */
    @NotNull
    public static final DataMeterProxy INSTANCE = new DataMeterProxy();
    /**
     * Stays null until setDelegate is first called. Because setDelegate rejects null, the delegate
     * can be replaced once installed but is never cleared here.
     */
    @Nullable
    public static IAccountDataMeter delegate;

    public final void setDelegate(@NotNull IAccountDataMeter delegate) {
        // Rejects a null delegate with NullPointerException, which keeps the field from being
        // reset to null.
        delegate.getClass();
        DataMeterProxy.delegate = delegate;
    }

    @Override
    public void clearAllData() {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        // Without a delegate, clearing is silently skipped, so callers get no sign that nothing
        // was cleared.
        if (delegate != null) delegate.clearAllData();
    }

    @Override
    public void closeAllConsumableOrderData() {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) delegate.closeAllConsumableOrderData();
    }

    @Override
    public boolean containsIsBindPhoneKey() {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) {
            // Returns false when there is no delegate, so a caller cannot tell an absent key from
            // a missing delegate.
            return delegate.containsIsBindPhoneKey();
        }
        return false;
    }

    @Nullable
    @Override
    public String getDeviceModel() {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        // Null is the fallback for every string getter from here down while no delegate is set.
        if (delegate != null) {
            return delegate.getDeviceModel();
        }
        return null;
    }

    @Override
    public int getEnterAppCount() {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) {
            return delegate.getEnterAppCount();
        }
        // Zero doubles as the count reported before any delegate is installed.
        return 0;
    }

    @Override
    public boolean getHuaweiBoolExtra(@NotNull String key, boolean defaultValue) {
        // The key is checked even when no delegate exists, so a null key fails in every state.
        key.getClass();
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) {
            return delegate.getHuaweiBoolExtra(key, defaultValue);
        }
        // Returns the caller's default, so a call with true yields true when no delegate is
        // installed.
        return defaultValue;
    }

    @Nullable
    @Override
    public String getHuaweiExtra(@NotNull String key) {
        // Null here means either that there is no delegate or that the delegate returned null. The
        // two cases cannot be told apart.
        key.getClass();
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) {
            return delegate.getHuaweiExtra(key);
        }
        return null;
    }

    @Override
    public boolean getIfThirdAccount() {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) {
            return delegate.getIfThirdAccount();
        }
        return false;
    }

    @Override
    public boolean getIsBindPhone() {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) {
            // Returns false before a delegate is installed, the same answer as a delegate that
            // returns false.
            return delegate.getIsBindPhone();
        }
        return false;
    }

    @Nullable
    @Override
    public String getLastLoginType() {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) {
            return delegate.getLastLoginType();
        }
        return null;
    }

    @Nullable
    @Override
    public Boolean getMemPer() {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) {
            // The boxed Boolean lets null stand for the missing delegate, separately from both
            // true and false.
            return delegate.getMemPer();
        }
        return null;
    }

    @Nullable
    @Override
    public String getOaid() {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) {
            return delegate.getOaid();
        }
        return null;
    }

    @Nullable
    @Override
    public String getOpenID() {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) {
            return delegate.getOpenID();
        }
        return null;
    }

    @Nullable
    @Override
    public String getPhone() {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) {
            return delegate.getPhone();
        }
        return null;
    }

    @Nullable
    @Override
    public String getShowMemberBtnText() {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) {
            return delegate.getShowMemberBtnText();
        }
        return null;
    }

    @Nullable
    @Override
    public String getShowMemberBtnTextResName() {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) {
            return delegate.getShowMemberBtnTextResName();
        }
        return null;
    }

    @Nullable
    @Override
    public String getShowMemberContent() {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) {
            return delegate.getShowMemberContent();
        }
        return null;
    }

    @Nullable
    @Override
    public String getShowMemberContentResName() {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) {
            return delegate.getShowMemberContentResName();
        }
        return null;
    }

    @Nullable
    @Override
    public String getShowMemberTitle() {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) {
            return delegate.getShowMemberTitle();
        }
        return null;
    }

    @Nullable
    @Override
    public String getShowMemberTitleResName() {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) {
            return delegate.getShowMemberTitleResName();
        }
        return null;
    }

    @Nullable
    @Override
    public String getToken() {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) {
            // A null token can mean there is no delegate yet or that the delegate gave no token.
            // This proxy does not separate the two.
            return delegate.getToken();
        }
        return null;
    }

    @Nullable
    @Override
    public String getUnionID() {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) {
            return delegate.getUnionID();
        }
        return null;
    }

    @Nullable
    @Override
    public String getUserAvatar() {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) {
            return delegate.getUserAvatar();
        }
        return null;
    }

    @Nullable
    @Override
    public String getUserId() {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) {
            return delegate.getUserId();
        }
        return null;
    }

    @Nullable
    @Override
    public String getUserNO() {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) {
            return delegate.getUserNO();
        }
        return null;
    }

    @Nullable
    @Override
    public String getUserName() {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) {
            return delegate.getUserName();
        }
        return null;
    }

    @Override
    public boolean getXiaomiBoolExtra(@NotNull String key, boolean defaultValue) {
        key.getClass();
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) {
            return delegate.getXiaomiBoolExtra(key, defaultValue);
        }
        // Same fallback as the other keyed boolean getter: the supplied default is returned
        // unchanged.
        return defaultValue;
    }

    @Nullable
    @Override
    public String getXiaomiExtra(@NotNull String key) {
        key.getClass();
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) {
            return delegate.getXiaomiExtra(key);
        }
        return null;
    }

    @Override
    public void saveDeviceModel(@NotNull String deviceModel) {
        // The null check happens before the delegate is read, so a null model throws even when the
        // save would be skipped.
        deviceModel.getClass();
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) delegate.saveDeviceModel(deviceModel);
    }

    @Override
    public void saveOaid(@NotNull String oaid) {
        oaid.getClass();
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        // Same guard order as saveDeviceModel: the argument check runs first, then the optional
        // forward.
        if (delegate != null) delegate.saveOaid(oaid);
    }

    @Override
    public void setHuaweiBoolExtra(@NotNull String key, boolean value) {
        key.getClass();
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        // Dropped when there is no delegate. A later getter call without a delegate returns the
        // caller's default, not this value.
        if (delegate != null) delegate.setHuaweiBoolExtra(key, value);
    }

    @Override
    public void setHuaweiExtra(@NotNull String key, @Nullable String value) {
        key.getClass();
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        // The value may be null and is passed through unchecked. Only the key is required.
        if (delegate != null) delegate.setHuaweiExtra(key, value);
    }

    @Override
    public void setIfThirdAccount(boolean ifThirdAccount) {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        // Writes made before setDelegate are dropped, not queued, so a delegate installed later
        // never sees them.
        if (delegate != null) delegate.setIfThirdAccount(ifThirdAccount);
    }

    @Override
    public void setIsBindPhone(boolean isBindPhone) {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) delegate.setIsBindPhone(isBindPhone);
    }

    @Override
    public void setLastLoginType(@NotNull String lastLoginType) {
        // Unlike setOpenID, setPhone and the other user setters below, this one requires a
        // non-null argument.
        lastLoginType.getClass();
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) delegate.setLastLoginType(lastLoginType);
    }

    @Override
    public void setOpenID(@Nullable String openID) {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) delegate.setOpenID(openID);
    }

    @Override
    public void setPhone(@Nullable String phone) {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) delegate.setPhone(phone);
    }

    @Override
    public void setToken(@Nullable String token) {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        // Null is forwarded as is, so the delegate decides whether it clears the stored value.
        if (delegate != null) delegate.setToken(token);
    }

    @Override
    public void setUnionID(@Nullable String unionID) {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) delegate.setUnionID(unionID);
    }

    @Override
    public void setUserAvatar(@Nullable String userAvatar) {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) delegate.setUserAvatar(userAvatar);
    }

    @Override
    public void setUserId(@Nullable String userId) {
        // Nullable user fields are forwarded without any check, including null.
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) delegate.setUserId(userId);
    }

    @Override
    public void setUserNO(@Nullable String userNO) {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) delegate.setUserNO(userNO);
    }

    @Override
    public void setUserName(@Nullable String userName) {
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        if (delegate != null) delegate.setUserName(userName);
    }

    @Override
    public void setXiaomiBoolExtra(@NotNull String key, boolean value) {
        key.getClass();
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        // The key is required as in the other keyed setters, and the boolean is forwarded
        // unchanged.
        if (delegate != null) delegate.setXiaomiBoolExtra(key, value);
    }

    @Override
    public void setXiaomiExtra(@NotNull String key, @Nullable String value) {
        key.getClass();
        IAccountDataMeter delegate = DataMeterProxy.delegate;
        // Last of the keyed setters. Like every write here, it does nothing until a delegate
        // exists.
        if (delegate != null) delegate.setXiaomiExtra(key, value);
    }
}
