/*
 * Wraps a BaseImageFixController as a list item. Only the saved-state check and getController
 * reach the controller, while the item keeps its own checked flag. Name, title and type are fixed
 * empty or zero values, paths are an empty list, release does nothing, and save stores nothing.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.Nullable;

/**
 * 封装 BaseImageFixController 的 Item
 * - instruction：通过构造参数注入图像控制器实例。
 */
@StabilityInferred(parameters = 0)
public final class SourceBackedItem extends PreviewImageActions implements EditItem {

    public static final int STABILITY_BITS = 8;
    /**
     * 列表项中的编辑控制器实例
     */
    @NonNull2
    public final BaseImageFixController source;

    /**
     * 列表项是否被选中
     */
    public boolean checked = false;

    /**
     * 构造基于编辑控制器的 Item。
     *
     * @param source 图像编辑控制器。
     */
    public SourceBackedItem(@NonNull2 BaseImageFixController source) {
        super();
        this.source = source;
    }

    @Override
    @NonNull2
    public String getName() {
        return "";
    }

    @Override
    @NonNull2
    public String getTitle() {
        return "";
    }

    @Override
    public void release() {
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    @Nullable
    public Object save(@NonNull2 Continuation<? super String> continuation) {
        // Returning null from this suspend-style method completes at once with a null result
        // instead of suspending; nothing is written.
        return null;
    }

    @Override
    public boolean hasSavedState() {
        // The only query forwarded to the wrapped controller, so saved state is whatever the
        // controller reports.
        return source.hasSavedState();
    }

    /**
     * 标记列表项是否被选中。
     *
     * @param checked true 表示当前项处于选中状态。
     */
    @Override
    public void setChecked(boolean checked) {
        // Selection lives only on this item and is never passed on to the controller.
        this.checked = checked;
    }

    /**
     * 返回列表项的选中状态。
     *
     * @return true 表示当前项处于选中状态。
     */
    @Override
    public boolean isChecked() {
        return checked;
    }

    @NonNull2
    @Override
    public List<String> getPaths() {
        return CollectionsKt.emptyList();
    }

    /**
     * 返回底层图像编辑控制器。
     *
     * @return {@link #source} 持有的控制器实例。
     */
    @Override
    @NonNull2
    public BaseImageFixController getController() {
        return source;
    }

    @Override
    public void refresh() {
        // Calls the EditItem default refresh directly; this override adds no behavior of its own.
        EditItem.super.refresh();
    }


}
