/*
 * Maps a filter's group-name string resource id to a fixed Chinese label, returning "NONE" for any
 * other id. The shared instance holds no state, and nameOf reads only its argument.
 */
package unnamed;

import com.ralbenex.fu.R;

/**
 * FilterNames - filter group display names.
 */
public final class FilterNames {

    @NonNull2
    public static final FilterNames instance = new FilterNames();

    /**
     * Get the display name of a filter.
     * If the name is unknown, return "NONE".
     */
    @NonNull2
    public final String nameOf(@NonNull2 Filter filter2) {
        // The id is compared, not resolved, so the result is the literal below whatever the device
        // locale or the resource translations.
        int nameId = filter2.getGroupName();
        // The ten ids are checked in order and the first match wins. For example, an id equal to
        // R.string.mitao yields 蜜桃, while an id outside the ten, such as 0, falls through to NONE.
        return nameId == R.string.ziran
                ? "自然"
                : (nameId == R.string.zhiganhui
                        ? "质感灰"
                        : (nameId == R.string.mitao
                                ? "蜜桃"
                                : (nameId == R.string.bailiang
                                        ? "白亮"
                                        : (nameId == R.string.fennen
                                                ? "粉嫩"
                                                : (nameId == R.string.lengsediao
                                                        ? "冷色调"
                                                        : (nameId == R.string.nuansediao
                                                                ? "暖色调"
                                                                : (nameId == R.string.gexing
                                                                        ? "个性"
                                                                        : (nameId == R.string.xiaoqingxin
                                                                                ? "小清新"
                                                                                : (nameId == R.string.heibai
                                                                                        ? "黑白"
                                                                                        : "NONE")))))))));
    }
}
