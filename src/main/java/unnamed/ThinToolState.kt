/*
 * Holds the Compose-observable state of a body-slimming tool panel: the selected level, the active
 * flag, the level items, guide visibility and an icon rotation. Level changes go through
 * selectLevel, which checks the optional validator before storing the level and notifying the
 * listener. The guide flag is read from MMKV when the object is built and is persisted only by
 * hideGuide. The wobble animation runs under a shared MutatorMutex and writes each frame into
 * rotationState, which the exposed modifier reads.
 */
package unnamed

import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateTo
import androidx.compose.animation.core.repeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.MutatorMutex
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer

import com.ralbenex.body.R
import com.ralbenex.bodybeautify.controller.thin.NodeProgressState
import com.tencent.mmkv.MMKV

class ThinToolState {
    /**
     * Called by selectLevel only after a level is accepted and stored; setLevel does not invoke
     * it.
     */
    var onLevelChanged: ((Int) -> Unit)? = null
    /**
     * When null, selectLevel accepts every level.
     */
    var levelValidator: ((Int) -> Boolean)? = null

    // 进度状态
    private val progressState = NodeProgressState(initialIndex = 2)

    // 当前选中的调整等级，默认切换至 1 档位
    private val level: MutableIntState = mutableIntStateOf(1)

    // 是否处于美体模式
    private val active = mutableStateOf(false)

    // 美体工具单例
    private val toolLazy = lazy { BitmapCache.getDefault() }

    // 调整等级列表
    private val items = listOf(
        GuideListItem(1, R.drawable.ic_classic, R.string.label_classic, isHighlighted(1)),
        GuideListItem(2, R.drawable.ic_quick, R.string.label_quick, isHighlighted(2)),
        GuideListItem(3, R.drawable.ic_twist, R.string.label_twist, isHighlighted(3)),
        GuideListItem(4, R.drawable.ic_restore, R.string.label_restore, isHighlighted(4)),
        GuideListItem(5, com.ralbenex.commont.R.drawable.ic_freeze, com.ralbenex.commont.R.string.label_freeze, isHighlighted(5)),
        GuideListItem(6, com.ralbenex.commont.R.drawable.ic_freeze_restore, com.ralbenex.commont.R.string.label_freeze_restore, isHighlighted(6))
    )

    // 引导跟随图标旋转动画
    private val rotationState: MutableFloatState = mutableFloatStateOf(0f)

    /**
     * The rotation is read inside the graphicsLayer block, so each animation frame updates only
     * the layer and does not recompose callers.
     */
    private val modifier: Modifier = Modifier.graphicsLayer { rotationZ = rotationState.value }

    /**
     * Created on first use; playWobbleAnimation mutates through it, so a new wobble cancels one
     * that is still running.
     */
    private val mutexLazy = lazy { MutatorMutex() }

    // 是否显示引导
    private val guideKey = "showBodyFreezeGuide"
    /**
     * Defaults to true when nothing is stored; only hideGuide writes the key, so once hidden the
     * guide stays hidden for new instances.
     */
    private val showGuide: MutableState<Boolean> =
        mutableStateOf(MMKV.defaultMMKV().getBoolean(guideKey, true))

    fun getTool(): BitmapCache = toolLazy.value

    fun getLevel(): Int = level.intValue

    fun isActive(): Boolean = active.value

    fun getProgressState(): NodeProgressState = progressState

    fun getModifier(): Modifier = modifier

    fun getMutex(): MutatorMutex = mutexLazy.value

    fun isGuideShown(): Boolean = showGuide.value

    fun getItems(): List<GuideListItem> = items

    /**
     * Only ids 2 and 3 return true; items calls this once per id when it is built, so the list's
     * flags never change afterwards.
     */
    fun isHighlighted(i: Int): Boolean = (i == 2 || i == 3)

    fun setLevel(i: Int) {
        level.intValue = i
    }

    fun setActive(z: Boolean) {
        active.value = z
    }

    fun setOnLevelChangedListener(f: (Int) -> Unit): ThinToolState {
        onLevelChanged = f
        return this
    }

    fun setGuideShown(z: Boolean) {
        showGuide.value = z
    }

    fun hideGuide() {
        setGuideShown(false)
        MMKV.defaultMMKV().putBoolean(guideKey, false)
    }

    /**
     * When the validator rejects the level, returns false and leaves the level and listener
     * untouched; otherwise stores the level before notifying.
     */
    fun selectLevel(targetLevel: Int): Boolean {
        val validator = levelValidator
        if (validator != null && !validator.invoke(targetLevel)) {
            return false
        }
        setLevel(targetLevel)
        onLevelChanged?.invoke(targetLevel)
        return true
    }

    fun setLevelValidator(g: (Int) -> Boolean): ThinToolState {
        levelValidator = g
        return this
    }

    /**
     * 播放抖动动画
     */
     suspend fun playWobbleAnimation() {
         // mutate cancels any running wobble before this one starts, so two animations never write
         // rotationState at once.
         getMutex().mutate {
            val animationState = AnimationState(rotationState.floatValue)

            val target = 6f
            val toUpTween = tween<Float>(100)
            // 先转到起点时，后续摆动需接续进行
            var sequential = false
            // From a resting 0, the icon first swings to 6 in 100 ms; the swing after it then
            // passes sequentialAnimation so the velocity carries over.
            if (animationState.value != target) {
                animationState.animateTo(6f, toUpTween) {
                    rotationState.floatValue = value
                }
                sequential = true
            }

            // Three reversing 100 ms passes go from 6 to -6, back to 6, and on to -6, ending at
            // the target.
            animationState.animateTo(
                -6f,
                repeatable(3, toUpTween, repeatMode = RepeatMode.Reverse),
                sequentialAnimation = sequential
            ) {
                rotationState.floatValue = value
            }

            // Brings the icon back to 0 so it rests upright after the swing.
            if (animationState.value != 0f) {
                animationState.animateTo(0f, toUpTween, sequentialAnimation = true) {
                    rotationState.floatValue = value
                }
            }
        }
    }
}
