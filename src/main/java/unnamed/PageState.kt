package unnamed

import androidx.annotation.StringRes
import androidx.compose.runtime.mutableStateOf

/**
 * Pager 页面状态类
 *
 * 用于管理和展示单个 Pager 页面的 UI 状态
 */
class PageState(
    // 页面标题资源 ID
    @StringRes val titleRes: Int,
    // 当前页的选择项列表
    val items: List<CollectionSelectionState>,
    // 当前选中的选择项索引
    val selectedIndex: Int,
    // 当前页的选择项数量
    val pageCount: Int
) {
    // 内部状态，控制展开/收起 UI（true 时表示已展开）
    private val expandedState = mutableStateOf(false)

    /**
     * 获取当前页面的展开状态
     *
     * @return 是否处于展开状态
     */
    fun isExpanded(): Boolean {
        // Backed by Compose state, so composables reading this recompose on change.
        return expandedState.value
    }

    /**
     * 修改当前页面的展开状态
     *
     * @param expand true 表示展开，false 表示收起
     */
    fun setExpanded(expand: Boolean) {
        // Every new instance starts collapsed, since this state is not a constructor parameter.
        expandedState.value = expand
    }
}
