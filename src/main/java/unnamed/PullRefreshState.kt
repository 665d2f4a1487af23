/*
 * Models pull-to-refresh as three states that each carry a color, and maps each state to a
 * progress value from 0 to 1.
 */
package unnamed

import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color

/** 拉动刷新的状态. */
@Stable
sealed class PullRefreshState(val color: Color) {
    /** 空闲状态. */
    data object Idle : PullRefreshState(Color.Transparent)

    /** 拉动状态. */
    class Pulling(color: Color) : PullRefreshState(color=color)

    /** 拉动距离已超过抬起可以触发刷新的状态. */
    data object ReadyToRefresh : PullRefreshState(Color.Black.copy(alpha = 0.5f))

    /** 返回进度条的进度. */
    fun getProgress(): Float {
        /**
         * Pulling progress is twice the color's alpha, clamped to 0..1; for example, alpha 0.25
         * gives 0.5, and an alpha of 0.5 or more gives 1.
         */
        return when (this) {
            is Idle -> 0f
            is Pulling -> (color.alpha * 2).coerceIn(0f, 1f)
            is ReadyToRefresh -> 1f
        }
    }
}
