/*
 * Reports camera-screen button presses as analytics events through one shared instance. Each
 * public action method calls dispatchAction with a category key, a control name and an optional
 * bundle filler. dispatchAction hands report a builder that writes the category-to-name pair first
 * and then runs the filler. The static put helpers are those fillers: each writes one or two keys
 * and returns Unit so it fits Function1. pendingPath is static state that setPendingPath and
 * clearPendingPath manage and applyPendingPath reads, and the $default methods supply -1 or null
 * when a caller omits the argument.
 */
package unnamed;

import android.os.Bundle;
import android.util.Rational;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class BeautyCameraSettings implements ActionBase, ActionBundleSource {
    public static final int STABLE = 8;

    /**
     * Shared by all callers; applyPendingPath reports nothing while it is null, and reading it
     * does not reset it.
     */
    @Nullable
    public static String pendingPath;

    @NonNull2
    public static final BeautyCameraSettings INSTANCE = new BeautyCameraSettings();

    @NonNull2
    public static final String categoryName = "功能区";

    @NonNull2
    public static final String actionName = "美颜相机";

    /**
     * Reports under the "美颜" key with the stored pendingPath as the control name and fieldId added
     * as an int 0 key; pendingPath stays set, so each further call reports again until
     * clearPendingPath runs.
     */
    public final void applyPendingPath(@NonNull2 final String fieldId) {
        String str = pendingPath;
        if (str != null) {
            INSTANCE.dispatchAction("美颜", str, new Function1() {
                @Override
                public final Object invoke(Object obj) {
                    return BeautyCameraSettings.putEmptyInt(fieldId, (Bundle) obj);
                }
            });
        }
    }














    @Override
    @NonNull2
    public String getActionName() {
        return actionName;
    }

    @NonNull2
    public String getCategoryName() {
        return categoryName;
    }

    @Override
    public boolean isIgnored() {
        return false;
    }

    /**
     * Logs the action with the pressed control's name under its category, then the extras.
     */
    private void dispatchAction(@NonNull2 String category, @NonNull2 String name, @Nullable Function1<? super Bundle, Unit> params) {
        // The category pair is written before params runs, so a filler that reuses the same key
        // would overwrite it.
        report(bundle -> {
            bundle.putString(category, name);
            if (params != null) {
                params.invoke(bundle);
            }
            return Unit.INSTANCE;
        });
    }

    public final void goBack() {
        // Sent with no extras.
        dispatchAction("功能区", "返回", null);
    }

    /**
     * Same category and name as resetSettings; the two events differ only in the extra key, "去除水印"
     * here and "高清保存" there.
     */
    public final void openSettings() {
        dispatchAction("保存/设置类", "设置", new Function1() {
            @Override
            public final Object invoke(Object obj) {
                return BeautyCameraSettings.putRemoveWatermark((Bundle) obj);
            }
        });
    }

    public final void compareOriginal() {
        dispatchAction("功能区", "对比原图", null);
    }

    public final void switchFrontBack() {
        dispatchAction("功能区", "前后置切换", null);
    }

    public final void takePhoto() {
        dispatchAction("保存/设置类", "拍照", null);
    }

    public final void savePhoto() {
        dispatchAction("保存/设置类", "保存照片", null);
    }

    public final void retake() {
        dispatchAction("保存/设置类", "重新拍照", null);
    }

    public final void toggleGrid() {
        dispatchAction("功能区", "网格", null);
    }

    /**
     * A null displayName drops the event entirely, while a null materialId still reports and only
     * leaves out the tag key in putTagCategory.
     */
    public final void setFilter(@Nullable String materialId, @Nullable String displayName) {
        if (displayName == null) {
            return;
        }
        dispatchAction("滤镜", displayName, new Function1() {
            @Override
            public final Object invoke(Object obj) {
                return BeautyCameraSettings.putTagCategory(materialId, (Bundle) obj);
            }
        });
    }

    public final void resetBeauty() {
        dispatchAction("美颜", "重置", null);
    }

    public final void resetSettings() {
        dispatchAction("保存/设置类", "设置", new Function1() {
            @Override
            public final Object invoke(Object obj) {
                return BeautyCameraSettings.putHdSave((Bundle) obj);
            }
        });
    }

    public final void clearPendingPath() {
        pendingPath = null;
    }

    /**
     * Stores the name that applyPendingPath later reports; passing null has the same effect as
     * clearPendingPath.
     */
    public final void setPendingPath(@Nullable String materialId) {
        pendingPath = materialId;
    }

    /**
     * A negative index, such as the -1 from selectRearLens$default, is reported as a plain button
     * click rather than a sub-option.
     */
    public final void selectRearLens(final int index) {
        dispatchAction("功能区", "后置镜头选择", new Function1() {
            @Override
            public final Object invoke(Object obj) {
                return BeautyCameraSettings.putClickIndex(index, (Bundle) obj);
            }
        });
    }

    public final void setCountdown(final int delaySeconds) {
        dispatchAction("功能区", "倒计时", new Function1() {
            @Override
            public final Object invoke(Object obj) {
                return BeautyCameraSettings.putCountdown(delaySeconds, (Bundle) obj);
            }
        });
    }

    public final void setFlashMode(final int mode) {
        dispatchAction("功能区", "闪光灯", new Function1() {
            @Override
            public final Object invoke(Object obj) {
                return BeautyCameraSettings.putFlashMode(mode, (Bundle) obj);
            }
        });
    }

    public final void setRatio(@Nullable final Rational ratio) {
        dispatchAction("功能区", "比例", new Function1() {
            @Override
            public final Object invoke(Object obj) {
                return BeautyCameraSettings.putRatio(ratio, (Bundle) obj);
            }
        });
    }

    public final void setBeautySwitch(final boolean enabled) {
        dispatchAction("功能区", "美颜开关", new Function1() {
            @Override
            public final Object invoke(Object obj) {
                return BeautyCameraSettings.putEnabledState(enabled, (Bundle) obj);
            }
        });
    }

    /**
     * Non-negative delays become a sub-option label, so 0 gives "关闭" and 3 gives "3s". A negative
     * value writes only the button-click key with 0.
     */
    public static Unit putCountdown(int delaySeconds, Bundle params) {
        if (delaySeconds >= 0) {
            params.putString("子选项的点击", delaySeconds == 0 ? "关闭" : delaySeconds + "s");
        } else {
            params.putInt("按钮点击", 0);
        }
        return Unit.INSTANCE;
    }

    // Bit 0 of the mask means the argument was omitted and -1 is used instead.
    public static void selectRearLens$default(BeautyCameraSettings beautyCameraSettings, int i, int i2, Object obj) {
        if ((i2 & 1) != 0) {
            i = -1;
        }
        beautyCameraSettings.selectRearLens(i);
    }

    /**
     * Same omitted-argument bridge as selectRearLens$default; the -1 lands in putCountdown's
     * button-click branch.
     */
    public static void setCountdown$default(BeautyCameraSettings beautyCameraSettings, int i, int i2, Object obj) {
        if ((i2 & 1) != 0) {
            i = -1;
        }
        beautyCameraSettings.setCountdown(i);
    }

    /**
     * Maps 0, 1 and 2 to "自动", "开" and "关", and any other non-negative mode to "UNKNOWN"; mode 1
     * writes "开", mode 5 writes "UNKNOWN", and mode -1 writes the button-click key instead.
     */
    public static Unit putFlashMode(int mode, Bundle params) {
        if (mode >= 0) {
            params.putString("子选项的点击", mode != 0 ? mode != 1 ? mode != 2 ? "UNKNOWN" : "关" : "开" : "自动");
        } else {
            params.putInt("按钮点击", 0);
        }
        return Unit.INSTANCE;
    }

    public static void setFlashMode$default(BeautyCameraSettings beautyCameraSettings, int i, int i2, Object obj) {
        if ((i2 & 1) != 0) {
            i = -1;
        }
        beautyCameraSettings.setFlashMode(i);
    }

    public static Unit putEmptyInt(String fieldId, Bundle params) {
        params.putInt(fieldId, 0);
        return Unit.INSTANCE;
    }

    /**
     * The material id is added only when present, then the common params (country, channel,
     * premium status).
     */
    public static Unit putTagCategory(String materialId, Bundle params) {
        if (materialId != null) {
            params.putString("标签类别", materialId);
        }
        INSTANCE.putBaseParams(params);
        INSTANCE.putExtraParams(params);
        return Unit.INSTANCE;
    }

    /**
     * An omitted ratio becomes null, which putRatio reports as a button click.
     */
    public static void setRatio$default(BeautyCameraSettings beautyCameraSettings, Rational rational, int i, Object obj) {
        if ((i & 1) != 0) {
            rational = null;
        }
        beautyCameraSettings.setRatio(rational);
    }

    /**
     * Null means the button itself was pressed; a zero or NaN ratio is reported as "铺满", and any
     * other ratio as numerator:denominator, so a 4/3 Rational gives "4:3".
     */
    public static Unit putRatio(Rational ratio, Bundle params) {
        if (ratio != null) {
            params.putString("子选项的点击",
                    !ratio.isZero() && !ratio.isNaN() ? ratio.getNumerator() + ":" + ratio.getDenominator() : "铺满");
        } else {
            params.putInt("按钮点击", 0);
        }
        return Unit.INSTANCE;
    }

    public static Unit putEnabledState(boolean enabled, Bundle params) {
        params.putBoolean("状态", enabled);
        return Unit.INSTANCE;
    }

    /**
     * Writes the index itself as an int sub-option, so index 2 writes 2; negatives write the
     * button-click key.
     */
    public static Unit putClickIndex(int index, Bundle params) {
        if (index >= 0) {
            params.putInt("子选项的点击", index);
        } else {
            params.putInt("按钮点击", 0);
        }
        return Unit.INSTANCE;
    }

    public static Unit putRemoveWatermark(Bundle params) {
        params.putInt("去除水印", 0);
        return Unit.INSTANCE;
    }

    public static Unit putHdSave(Bundle params) {
        params.putInt("高清保存", 0);
        return Unit.INSTANCE;
    }
}
