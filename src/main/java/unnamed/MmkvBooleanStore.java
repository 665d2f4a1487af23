/*
 * Adapts an MMKV instance to StateFlowBox for Boolean values by storing each value under a string
 * key with MMKV's boolean put and get. The generic putValue and getValue calls unbox and box
 * values and then go through putBoolean2 and getBoolean2.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import com.tencent.mmkv.MMKV;

import kotlin.jvm.internal.Intrinsics;

@StabilityInferred(parameters = 0)
public final class MmkvBooleanStore implements StateFlowBox<Boolean> {

    public static final int $stable = 8;
    @NonNull2
    public final MMKV mmkv;

    public MmkvBooleanStore(@NonNull2 MMKV mmkv) {
        Intrinsics.checkNotNullParameter(mmkv, "mmkv");
        this.mmkv = mmkv;
    }

    @Override
    @NonNull2
    public MMKV getMmkv() {
        return this.mmkv;
    }

    public void putBoolean2(@NonNull2 String key, boolean value) {
        Intrinsics.checkNotNullParameter(key, "key");
        getMmkv().putBoolean(key, value);
    }

    @NonNull2
    public Boolean getBoolean2(@NonNull2 String key, boolean defValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        return Boolean.valueOf(getMmkv().getBoolean(key, defValue));
    }

    @Override
    public boolean contains(@NonNull2 String key) {
        // Uses the default contains inherited from StateFlowBox unchanged.
        return StateFlowBox.super.contains(key);
    }

    @Override
    public void putValue(String key, Boolean value) {
        // A null value fails when it is unboxed, before anything is written.
        putBoolean2(key, value.booleanValue());
    }

    @Override
    public Boolean getValue(String key, Boolean defValue) {
        // defValue is unboxed on the way to getBoolean2, so a null default also throws.
        return getBoolean2(key, defValue);
    }
}
