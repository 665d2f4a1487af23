/*
 * Configures a media-picking route from an item's integer tag and exposes the result as five
 * boolean flags plus an optional bundle key. applyItem reads the tag, asks the subclass's make*
 * hooks for each value, stores them through the setters and then hands control to the superclass.
 * The getters read those same fields afterwards. Each getter and setter pairs with a field of a
 * different name, as noted at each method, so follow these pairings rather than the names.
 */
package unnamed;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.base.activity.BaseActivity;
import com.ralbenex.commont.source.MediaSource;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@StabilityInferred(parameters = 0)
public abstract class AbstractMediaSelector extends BaseSearchRouter<Integer> {

    public static final int DEFAULT_SIZE = 8;

    /**
     * 是否相册模式
     */
    public boolean multiSelect2;

    /**
     * 是否允许拍照
     */
    public boolean trackingEnabled;

    /**
     * 多选状态
     */
    public boolean overlayEnabled;

    /**
     * 是否允许视频
     */
    public boolean headerVisible = true;

    /**
     * 页面启动后权限申请
     */
    public boolean selectable = true;

    /**
     * bundle key
     */
    @Nullable
    public String bundleKey;

    //region 构造函数

    public AbstractMediaSelector() {
        super(new DefaultSelectionPolicy());
    }

    //endregion

    //region MediaSelector Api

    @Nullable
    public final String getBundleKey() {
        return bundleKey;
    }

    /**
     * Reads overlayEnabled, which setNeedsVideoMode writes.
     */
    @Override
    public boolean isMultiSelect() {
        return overlayEnabled;
    }

    /**
     * Reads trackingEnabled, which setAutoChange writes.
     */
    @Override
    public boolean needsCamera() {
        return trackingEnabled;
    }

    /**
     * Reads headerVisible, which setInsideHeadFragment writes; it stays true until applyItem
     * changes it.
     */
    @Override
    public boolean isVideoMode() {
        return headerVisible;
    }

    /**
     * Reads selectable, which setNeedsTemplate writes; applyItem also uses it to decide whether a
     * bundle key is kept.
     */
    @Override
    public boolean isPermissionEnabled() {
        return selectable;
    }

    /**
     * Reads multiSelect2, which setMultiSelect writes.
     */
    @Override
    public boolean isAlbumMode() {
        return multiSelect2;
    }

    @Override
    public void putSource(@NonNull Bundle bundle, @NonNull MediaSource mediaSource) {
        String key = this.bundleKey;
        // With no key stored, the source is dropped and the bundle is left unchanged.
        if (key != null) {
            bundle.putParcelable(key, mediaSource);
        }
    }

    @Override
    public void applyItem(@NonNull BaseActivity<?> activity,
            @NonNull FunctionRoute item,
            @NonNull Function1<? super Boolean, Unit> null_finish_callback) {
        // Only an Integer tag configures the selector; with any other tag, or null, the whole call
        // does nothing and the superclass is never invoked.
        Object tag = item.getTag();
        Integer itemTagValue = tag instanceof Integer ? (Integer) tag : null;
        if (itemTagValue != null) {
            int tagValue = itemTagValue;

            // 添加内容选择参数
            setInsideHeadFragment(makeInsideHeadFragment(tagValue));
            setMultiSelect(makeMultiSelect(tagValue));
            setAutoChange(makeAutoChange(tagValue));
            // Must run before the bundle key step, because isPermissionEnabled reads the value set
            // here.
            setNeedsTemplate(makeNeedsTemplate(tagValue));
            setNeedsVideoMode(makeNeedsVideoMode(tagValue));

            // 存储选择返回 BundleKey
            bundleKey = isPermissionEnabled() ? makeBundleKey(tagValue) : null;

            // Called last so the superclass sees the flags and key already updated for this item.
            super.applyItem(activity, item, null_finish_callback);
        }
    }

    //endregion

    //region Setter

    public void setInsideHeadFragment(boolean headerVisible) {
        this.headerVisible = headerVisible;
    }

    public void setMultiSelect(boolean multiSelect2) {
        this.multiSelect2 = multiSelect2;
    }

    public void setNeedsVideoMode(boolean overlayEnabled) {
        this.overlayEnabled = overlayEnabled;
    }

    public void setAutoChange(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    public void setNeedsTemplate(boolean selectable) {
        this.selectable = selectable;
    }

    //endregion

    //region 默认值 Abstract Getter

    public abstract boolean makeMultiSelect(int itemTagValue);

    public abstract boolean makeInsideHeadFragment(int itemTagValue);

    public abstract boolean makeNeedsVideoMode(int itemTagValue);

    public abstract boolean makeAutoChange(int itemTagValue);

    public abstract boolean makeNeedsTemplate(int itemTagValue);

    @Nullable
    public abstract String makeBundleKey(int itemTagValue);

    //endregion
}
