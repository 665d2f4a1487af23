/*
 * Builds the list of mosaic items from two resource arrays: icons and full textures. The textures
 * are matched to the last icons in the array. Icons without a texture become MosaicIconItem
 * pattern items, but only for the first four indices. Icons with a texture become MosaicImageItem
 * entries.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;

import com.ralbenex.photoeraser.R;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.ClosedFloatingPointRange;

import org.jetbrains.annotations.NotNull;

/**
 * 馬賽克項目的工具類
 */
public final class MosaicUtils {

    /**
     * Same as floatRangeSpan, taking a raw range.
     */
    public static final float rangeLength(ClosedFloatingPointRange range) {
        return floatRangeSpan(range);
    }

    public static final @NotNull List<ItemModel> createMosaicItems(
            @NotNull Context context,
            @NotNull ClosedFloatingPointRange<Float> floatRange,
            @NotNull Function0<OffScreenGLSurfaceHelper> getGLSurfaceHelper,
            @NotNull Function0<Bitmap> getBitmap) {
        List<ItemModel> result = CollectionsKt.createListBuilder();
        TypedArray icons = context.getResources().obtainTypedArray(R.array.mosaic_icon_image_array);

        TypedArray textures = context.getResources().obtainTypedArray(R.array.mosaic_full_image_array);

        // 原始資源數量
        final int count = icons.length();

        // 底片數量
        final int filmCount = textures.length();
        // Texture i belongs to icon i + indexOffset. With 6 icons and 2 textures the offset is 4,
        // so icons 4 and 5 map to textures 0 and 1.
        final int indexOffset = count - filmCount;
        int iconResId;
        int iconIndex;

        for (iconIndex = 0; iconIndex < count; iconIndex++) {
            iconResId = icons.getResourceId(iconIndex, 0);
            // 映射到底片 Index
            int textureIndex = iconIndex - indexOffset;

            // 負數或超過底片預設陣列就當作一般圖案
            if (textureIndex < 0 || textureIndex >= filmCount) {
                // 只有前四個 Index 會建立圖案項目
                Integer iconStyle = null;
                // With 7 icons and 2 textures, icon 4 maps to texture -1 and matches no case, so
                // no item is added for it.
                switch (iconIndex) {
                    case 0:
                        iconStyle = 0;
                        break;
                    case 1:
                        iconStyle = 1;
                        break;
                    case 2:
                        iconStyle = 2;
                        break;
                    case 3:
                        iconStyle = 3;
                        break;
                    default:
                        break;
                }
                // The final argument, iconIndex >= 2, is true for every item except the first two
                // icons.
                if (iconStyle != null) {
                    MosaicIconItem item = new MosaicIconItem(
                            context,
                            floatRange,
                            getGLSurfaceHelper,
                            getBitmap,
                            iconStyle,
                            iconResId,
                            iconIndex >= 2);
                    // 加入 Icons
                    result.add(item);
                }
            } else {
                // 有底片
                textureIndex = textures.getResourceId(textureIndex, 0);
                // textureIndex now holds the texture's resource id, not an index; the style passed
                // is always 4.
                result.add(new MosaicImageItem(context, textureIndex, 4, iconResId, iconIndex >= 2));
            }
        }

        // 回收 array
        icons.recycle();
        // Both arrays are recycled after the loop, since no item keeps the TypedArray itself.
        textures.recycle();

        // Seals the builder and returns it as a read-only list.
        return CollectionsKt.build(result);
    }

    public static final float floatRangeSpan(ClosedFloatingPointRange<Float> $this$floatRangeSpan) {
        // End minus start; for example, 0..100 gives 100.
        return ((Number) $this$floatRangeSpan.getEndInclusive()).floatValue() - ((Number) $this$floatRangeSpan.getStart()).floatValue();
    }
}
