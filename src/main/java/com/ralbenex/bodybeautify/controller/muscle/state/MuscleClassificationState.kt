/*
 * Holds the UI state for the muscle category list: the materials and selected index are read from
 * the shared repository, while the scroll state and the per-class "new" badge states live here. A
 * badge state is created the first time isClassificationNew asks about a class, and is then cached
 * in stateMap. Because of that, clearNewMark only affects classes that were queried before; for
 * those it clears the persisted AiConfig flag and flips the cached state. selectIndex writes the
 * index back to the repository and passes the category's "zh" name to the click dispatcher.
 */
package com.ralbenex.bodybeautify.controller.muscle.state

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.ralbenex.database.bean.MaterialTypeBean
import unnamed.AiConfig
import unnamed.BeautyFaceTracker
import unnamed.DeduplicatingDispatcher
import unnamed.MuscleMaterialStore

class MuscleClassificationState(
    private val repository: MuscleMaterialStore,
) {
    companion object {
        /**
         * Clicks go through a DeduplicatingDispatcher that wraps an adapter forwarding each name
         * to BeautyFaceTracker.recordFeatureUse.
         */
        private fun newClickHandler() =
            DeduplicatingDispatcher(ClickFunctionAdapter(BeautyFaceTracker))

        private fun newNotNewTagState() = NotNewFuncTagState()

        private fun noOp() {
        }

        /**
         * 私有功能
         * 是用于生成键值对
         */
        private fun newStateMap(): MutableMap<String, State<Boolean>> = mutableMapOf()
    }

    /**
     * Prefix of the AiConfig key, so for class name X the key becomes MuscleClassification_X.
     */
    private val keyPrefix: String = "MuscleClassification"
    /**
     * Only class names in this list can get a mutable badge state; when the list is empty,
     * isClassificationNew returns false before touching stateMap.
     */
    private val expandedClassNames: List<String> = emptyList()

    val materials: List<MaterialTypeBean>
        get() = repository.materials

    /**
     * 作用是用于处理点击功能
     */
    private val clickHandler by lazy { newClickHandler() }

    val listState = LazyListState()

    private val stateMap by lazy { newStateMap() }

    val selectedIndex: Int
        get() = repository.materialIndexState.intValue

    private val notNewFuncTagState: NotNewFuncTagState by lazy { newNotNewTagState() }

    fun clearNewMark(bean: MaterialTypeBean) {
        // Only a cached state that currently reads true is cleared; the shared sentinel always
        // reads false, so it is skipped before the cast.
        stateMap[bean.className]?.let {
            if (it.value) {
                (it as? MutableState<Boolean>)?.run {
                    AiConfig.clearNewFunction("${keyPrefix}_${bean.className}")
                    value = false
                }
            }
        }
    }

    private fun createNewMarkState(className: String): State<Boolean> {
        // Classes outside the list, and classes not flagged in AiConfig, share the one sentinel
        // instance instead of each getting a new MutableState.
        if (!expandedClassNames.contains(className)) return notNewFuncTagState
        return if (AiConfig.isNewFunction("${keyPrefix}_${className}")) {
            mutableStateOf(true)
        } else {
            notNewFuncTagState
        }
    }

    /**
     * 用于判断分类是否有新功能显示
     */
    fun isClassificationNew(bean: MaterialTypeBean): Boolean {
        if (expandedClassNames.isEmpty()) return false
        // getOrPut caches the first result, so later AiConfig changes show up here only through
        // clearNewMark.
        return stateMap.getOrPut(bean.className ) {
            createNewMarkState(bean.className)
        }
            .value
    }

    private class ClickFunctionAdapter(
        private val tracker: BeautyFaceTracker,
    ) : (String) -> Unit {
        override fun invoke(name: String) {
            tracker.recordFeatureUse(name)
        }
    }

    /**
     * 带哨兵值的 State 实现。
     */
    class NotNewFuncTagState : State<Boolean> {
        /**
         * Fixed false value, which clearNewMark relies on to leave the sentinel untouched.
         */
        override val value: Boolean = false
    }

    /**
     * 选中指定索引的肌肉分类。
     *
     * 并上报点击。
     *
     * @param index 点击的索引
     * @param bean 点击的分类数据
     */
    fun selectIndex(index: Int, bean: MaterialTypeBean?) {
        repository.materialIndexState.intValue = index
        // A null bean or a missing zh name skips reporting, but the index is still stored.
        val key = bean?.getLanguage("zh")
        if (key != null) {
            // 上报功能使用
            clickHandler.emitIfNew(key)
        }
    }
}
