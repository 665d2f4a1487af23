/*
 * Builds the ordered list of crop choices: an optional caller-supplied entry, a square 1:1 entry,
 * five ToggleRatioState pairs, then fixed ResourceItem entries. Each ToggleRatioState holds a
 * ratio and its transposed form and receives the same toggleRatio flag. Each ResourceItem has
 * width and height values, a drawable id and a label id. Entries are appended to a Kotlin list
 * builder, and build returns the finished read-only list.
 */
package unnamed;

import com.ralbenex.commont.R;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * CropRatios：预设裁剪比例集合生成器
 *
 * 核心作用：
 *      1. 提供各种常用比例（正方形 / 可切换方向的比例 / 社媒平台比例）
 *      2. 支持在列表首位插入一个可选比例
 */
public final class CropRatios {

    /**
     * 构建裁剪比例列表
     *
     * @param customCropRatio 可选的首项比例，为 null 时不添加
     * @param toggleRatio     传给每个 ToggleRatioState 的开关
     * @return 不可变的裁剪比例列表
     *
     * 构建逻辑：
     *  1. 如果传入 customCropRatio，则加入列表首位
     *  2. 添加固定比例：1:1（正方形）
     *  3. 添加 ToggleRatioState：成对的正向/翻转比例（如 3:4 与 4:3）
     *  4. 添加 ResourceItem：各社媒平台的比例（Instagram、Facebook、Twitter、Pinterest、YouTube）
     */
    @NonNull
    public static List<CropRatio> buildCropRatios(@Nullable CropRatio customCropRatio, boolean toggleRatio) {
        // The builder accepts adds only until build is called at the end, so every entry must be
        // added above the return.
        List<CropRatio> result = CollectionsKt.createListBuilder();

        // 可选比例优先
        if (customCropRatio != null) {
            // When present, the custom entry takes index 0, which shifts every fixed entry down by
            // one position.
            result.add(customCropRatio);
        }

        // 正方形比例 1:1
        result.add(new CropRatio(1f, 1f, R.drawable.ic_pe_crop_1_1));

        // ToggleRatioState 包含正向/翻转两个比例
        result.add(new ToggleRatioState(new CropRatio(3f, 4f, R.drawable.ic_pe_crop_3_4), new CropRatio(4f, 3f, R.drawable.ic_pe_crop_4_3), toggleRatio));
        result.add(new ToggleRatioState(new CropRatio(2f, 3f, R.drawable.ic_pe_crop_2_3), new CropRatio(3f, 2f, R.drawable.ic_pe_crop_3_2), toggleRatio));
        result.add(new ToggleRatioState(new CropRatio(9f, 16f, R.drawable.ic_pe_crop_9_16), new CropRatio(16f, 9f, R.drawable.ic_pe_crop_16_9), toggleRatio));
        result.add(new ToggleRatioState(new CropRatio(4f, 5f, R.drawable.ic_pe_crop_4_5), new CropRatio(5f, 4f, R.drawable.ic_pe_crop_5_4), toggleRatio));
        result.add(new ToggleRatioState(new CropRatio(5f, 7f, R.drawable.ic_pe_crop_5_7), new CropRatio(7f, 5f, R.drawable.ic_pe_crop_7_5), toggleRatio));

        // Instagram 比例
        result.add(new ResourceItem(24f, 24f, R.drawable.ic_pe_crop_instagram_1_1, 0, null));
        // Values are relative, not reduced: 20 by 24 gives the same shape as 5:6.
        result.add(new ResourceItem(20f, 24f, R.drawable.ic_pe_crop_instagram_20_24, R.string.label_photo_portrait, null));
        result.add(new ResourceItem(18f, 32f, R.drawable.ic_pe_crop_instagram_18_32, R.string.label_photo_snapshot, null));

        // Facebook 常用比例
        result.add(new ResourceItem(27f, 14.15f, R.drawable.ic_pe_crop_facebook_2700_1415, R.string.label_photo_release, null));
        result.add(new ResourceItem(31f, 15.6f, R.drawable.ic_pe_crop_facebook_310_156, R.string.label_photo_cover, null));

        // Pinterest & Twitter 比例
        result.add(new ResourceItem(20f, 30f, R.drawable.ic_pe_crop_pinterest_20_30, R.string.label_photo_release, null));
        result.add(new ResourceItem(31f, 12.8f, R.drawable.ic_pe_crop_twitter_310_128, R.string.label_photo_release, null));
        result.add(new ResourceItem(36f, 12f, R.drawable.ic_pe_crop_twitter_36_12, R.string.label_photo_header, null));

        // YouTube 比例
        result.add(new ResourceItem(32f, 18f, R.drawable.ic_pe_crop_youtube_32_18, 0, "YouTube"));

        return CollectionsKt.build(result);
    }
}
