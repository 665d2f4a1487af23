/*
 * Maps a ratio-picker icon resource id to a width-over-height ratio, using a chain of equality
 * tests that stops at the first match and falls back to 1.0 for any unknown id. getAspectRatio is
 * a plain forward to aspectRatioForIcon. Several icons share a value: story and 9and16 both give
 * 0.5625, youtube and 16and9 both give 1.7777778, and post2 and 2and3 both give 0.6666667.
 */
package unnamed;

import androidx.annotation.DrawableRes;

import com.ralbenex.puzzle.R;

/**
 * Static lookups only; nothing here keeps state.
 */
public final class PuzzleRatios {

    /**
     * 为拼图比例对应的图标解析宽高比。
     *
     * @param iconRes 预期宽高比对应的绘制资源。
     * @return 给定资源的宽高比，默认为 1.0。
     */
    public static float getAspectRatio(int iconRes) {
        return aspectRatioForIcon(iconRes);
    }

    // 根据给定的拼图比例图标资源（@DrawableRes  iconRes 表示对应的 UI 图标资源ID）返回对应的宽高比值（aspect ratio）
    // 输入：iconRes - 指向选择比例的图标资源，例如 ic_puzzle_ratio_square、ic_puzzle_ratio_16and9 等
    // 输出：float - 对应的宽高比，默认回退为 1.0f 表示正方形
    public static float aspectRatioForIcon(@DrawableRes int iconRes) {
        // Each value is width divided by height. For example, 0.75 for 3and4 means a frame 1080
        // wide is 1080 / 0.75 = 1440 tall, and 16 / 9 is stored as 1.7777778. Resource ids are
        // compared rather than names, so a new ratio icon returns 1.0 until a branch is added for
        // it.
        return (
                // 正方形比例，宽高比 1:1
                iconRes == R.drawable.ic_puzzle_ratio_square ? 1.0F :
                        // 9:16 竖屏比例，对应 9/16 的宽高比
                        (iconRes == R.drawable.ic_puzzle_ratio_9and16 ? 0.5625F :
                                // 3:4 竖屏比例，对应 3/4 的宽高比
                                (iconRes == R.drawable.ic_puzzle_ratio_3and4 ? 0.75F :
                                        // 16:9 宽屏比例，对应 16/9 的宽高比
                                        (iconRes == R.drawable.ic_puzzle_ratio_16and9 ? 1.7777778F :
                                                // 4:3 横屏比例，对应 4/3 的宽高比
                                                (iconRes == R.drawable.ic_puzzle_ratio_4and3 ? 1.3333334F :
                                                        // 3:2 横屏比例，对应 3/2 的宽高比
                                                        (iconRes == R.drawable.ic_puzzle_ratio_3and2 ? 1.5F :
                                                                // 2:3 竖屏比例，对应 2/3 的宽高比
                                                                (iconRes == R.drawable.ic_puzzle_ratio_2and3 ? 0.6666667F :
                                                                        // 竖版比例，<1 的比值
                                                                        (iconRes == R.drawable.ic_puzzle_ratio_portrait ? 0.8333333F :
                                                                                // Story 比例，竖版 9:16
                                                                                (iconRes == R.drawable.ic_puzzle_ratio_story ? 0.5625F :
                                                                                        (iconRes == R.drawable.ic_puzzle_ratio_post ? 1.862069F :
                                                                                                (iconRes == R.drawable.ic_puzzle_ratio_cover ? 1.9871794F :
                                                                                                        (iconRes == R.drawable.ic_puzzle_ratio_post2 ? 0.6666667F :
                                                                                                                (iconRes == R.drawable.ic_puzzle_ratio_post3 ? 2.421875F :
                                                                                                                        (iconRes == R.drawable.ic_puzzle_ratio_header ? 3.0F :
                                                                                                                                (iconRes == R.drawable.ic_puzzle_ratio_youtube ? 1.7777778F :
                                                                                                                                        // 未识别的资源时回退为正方形比例
                                                                                                                                        1.0F)))))))) )))))));
    }
}
