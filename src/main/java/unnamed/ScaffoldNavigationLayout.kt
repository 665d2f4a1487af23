/*
 * Switches a RecyclerView between a horizontal strip and a three-column grid when the adaptive UI
 * mode changes. onFinishInflate caches the first RecyclerView child. Each mode callback logs,
 * returns early if nothing changed, records the mode, then updates the layout params and then the
 * layout manager. Mode 0 wraps content height and uses a horizontal LinearLayoutManager; mode 1
 * gives the RecyclerView weight 1 inside a parent-height layout with a vertical grid. While no
 * RecyclerView is cached, both apply steps return early, though currentMode is still updated.
 */
package unnamed

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ScaffoldNavigationLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), AdaptiveUiListener {

    private var recyclerView: RecyclerView? = null
    /**
     * Starts at 0, so a first mode-0 callback still applies changes as long as no layout manager
     * is attached yet.
     */
    private var currentMode: Int = 0
    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Both managers are created lazily on first need and reused on later switches instead of being
     * recreated.
     */
    private var gridLayoutManager: GridLayoutManager? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // 遍历所有子 View，找到第一个 RecyclerView 并缓存
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is RecyclerView) {
                recyclerView = child
                break
            }
        }
    }

    override fun onAdaptiveUiValuesChanged(mode: Int) {
        // 1. 打印日志（临时套用当前日志配置，结束后若配置未被改动则还原）
        val level = AppLog.config.level
        val depth = AppLog.config.depth
        if (AppLog.config.enabled) {
            val savedLevel: Int
            val savedDepth: Int
            synchronized(AppLog.config) {
                savedLevel = AppLog.config.level
                savedDepth = AppLog.config.depth
            }
            AppLog.config.level = level
            AppLog.config.depth = depth
            try {
                val message = "onAdaptiveUiValuesChanged:$currentMode ---> $mode"
                val rv = recyclerView
                AppLog.log("ScaffoldNavigationLayout", message, rv, rv?.layoutManager)
            } finally {
                synchronized(AppLog.config) {
                    // Restores the saved values only if nothing else changed level or depth while
                    // the log call ran.
                    if (AppLog.config.level == level && AppLog.config.depth == depth) {
                        AppLog.config.level = savedLevel
                        AppLog.config.depth = savedDepth
                    }
                }
            }
        }

        // 2. 状态未变时跳过，避免无意义刷新
        if (currentMode == mode && recyclerView?.layoutManager != null) {
            return
        }
        currentMode = mode

        // 3. 应用布局参数变更
        applyLayoutParams()
        applyLayoutManager()
    }

    private fun applyLayoutParams() {
        // 更新 RecyclerView 的权重
        val rvLp = recyclerView?.layoutParams as? LinearLayout.LayoutParams ?: return
        val thisLp = layoutParams

        // Modes other than 0 and 1 change nothing here or in applyLayoutManager.
        when (currentMode) {
            0 -> {
                rvLp.height = LinearLayout.LayoutParams.WRAP_CONTENT
                rvLp.weight = 0f
                thisLp?.height = LinearLayout.LayoutParams.WRAP_CONTENT
            }
            1 -> {
                // 模式 1 下，RecyclerView 占满可用空间（weight=1）
                rvLp.height = 0 // 必须为0，由weight控制尺寸
                rvLp.weight = 1f
                // 布局本身高度占满父布局
                thisLp?.height = LinearLayout.LayoutParams.MATCH_PARENT
            }
        }
    }

    private fun applyLayoutManager() {
        val rv = recyclerView ?: return

        // 1. 获取当前的 LayoutManager
        val currentManager = rv.layoutManager

        when (currentMode) {
            0 -> {
                // 如果当前已经是 LinearLayoutManager（横向），则无需做任何事
                if (currentManager == null || currentManager is GridLayoutManager) {
                    // 只有切换了布局管理器类型时，才执行切换
                    if (linearLayoutManager == null) {
                        linearLayoutManager = LinearLayoutManager(context, HORIZONTAL, false)
                    }
                    rv.layoutManager = linearLayoutManager
                }
            }
            1 -> {
                // 如果当前已经是 GridLayoutManager，则无需做任何事
                if (currentManager !is GridLayoutManager) {
                    if (gridLayoutManager == null) {
                        gridLayoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
                    }
                    rv.layoutManager = gridLayoutManager
                }
            }
        }
    }
}
