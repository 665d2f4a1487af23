/*
 * Animates an integer height for a tab area. size records the measured height, and maxValue keeps
 * the largest one seen. targetValue picks the full height, a third of it when reversed, or 0 when
 * not animating. update compares the new reversed and enabled flags with the stored ones and
 * starts animateIn or animateOut. Each of those cancels the previous job, so only the latest call
 * drives animationState.
 */
package unnamed

import androidx.compose.animation.core.AnimationScope
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animateTo
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import com.ralbenex.newphotofix.ui.controller.SmoothAnimaScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.max

internal class SmoothTabAnimator(maxValue: Int = 0, enabled: Boolean = true, density: Density) :
    SmoothAnimaScope, Density by density {


    /**
     * Created on first read, starting at the current size.height. Reading it before size is set
     * starts the animation from 0.
     */
    var animationState: AnimationState<Int, AnimationVector1D>? = null
        get() {
            if (field == null) {
                field = AnimationState(
                    typeConverter = Int.Companion.VectorConverter,
                    initialValue = size.height
                )
            }
            return field
        }

    /**
     * The !! cannot fail, because the getter fills the field before returning.
     */
    override fun currentValue(): Int = animationState!!.value

    override suspend fun animateToTarget(function: AnimationScope<Int, AnimationVector1D>.() -> Unit) {
        animationState!!.animateTo(targetValue(), block = function)
    }

    /**
     * With maxValue 200: animating and reversed gives 200 / 3 = 66 by integer division, animating
     * alone gives 200, and not animating gives 0.
     */
    override fun targetValue(): Int {
        return if (animating) {
            if (reversed) {
                return maxValue / 3
            } else maxValue
        } else 0

    }

    override fun fullValue(): Int {
        return maxValue
    }


    /**
     * maxValue only grows. After heights 240 then 180, size.height is 180 but maxValue stays 240.
     */
    var size: IntSize = IntSize.Zero
        set(value) {
            field = value
            maxValue = max(value.height, maxValue)
        }
    private var animationJob: Job? = null
    var animating = false
    var reversed = false
    var maxValue: Int = maxValue
    var enabled: Boolean = enabled


    override fun isAnimating(): Boolean = animating
    fun update(
        scope: CoroutineScope,
        reversed: Boolean,
        enabled: Boolean,
        onEnd: suspend (SmoothAnimaScope) -> Unit
    ) {
        // Same region: only a change of enabled starts an animation. Repeating the same flags does
        // nothing.
        if (this.reversed == reversed) { //是收起展开区域
            if (enabled != this.enabled) {
                this.enabled = enabled
                if (this.enabled) animateIn(scope, onEnd) else animateOut(scope, onEnd)
            }
        } else { //切换到另一个区域
            // reversed is stored before animating, so targetValue already sees the new region. If
            // enabled stays true the area animates again toward the new target. If enabled stays
            // false nothing runs.
            this.reversed = reversed
            if (enabled != this.enabled) {
                this.enabled = enabled
                if (this.enabled) animateIn(scope, onEnd) else animateOut(scope, onEnd)
            } else if (this.enabled) {
                //直接切换区域动画
                animateIn(scope, onEnd)
            }
        }
    }

    fun animateOut(
        scope: CoroutineScope,
        block: suspend (SmoothAnimaScope) -> Unit = { it.animate() }
    ) {
        // Cancels the running animation so two jobs never drive animationState at once.
        animationJob?.cancel()
        // Main.immediate sets the animating flag without waiting for a dispatch when the caller is
        // already on the main thread.
        animationJob = scope.launch(Dispatchers.Main.immediate) {
            animating = false
            block(this@SmoothTabAnimator)
        }
    }


    fun animateIn(
        scope: CoroutineScope,
        block: suspend (SmoothAnimaScope) -> Unit = { it.animate() }
    ) {
        animationJob?.cancel()
        animationJob = scope.launch(Dispatchers.Main.immediate) {
            animating = true
            block(this@SmoothTabAnimator)
        }
    }

}
