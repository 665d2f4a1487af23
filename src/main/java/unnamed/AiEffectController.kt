/*
 * Tracks how many uses of an AI effect remain and a one-time VIP free flag, both held as Compose
 * state on top of a BadgeItem. The shown count is the stored base count plus the daily free counts
 * from AiEffectFreeCounts. consumeCount lowers it, and refreshCounts rebuilds it after the stored
 * values change elsewhere. The free flag can be true only for a VIP whose tip is still enabled.
 * consumeFreeEnabled turns it off and disables that tip.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density

import com.ralbenex.photoeraser.controller.deleteobject.AiEffectFreeCounts
import com.ralbenex.photoeraser.controller.deleteobject.ai.AiEffectBubbleState

open class AiEffectController(
    id: Int,
    @DrawableRes image: Int,
    title: String,
    costColor: Color,
    categoryName: String = title,
) : BadgeItem(
    tagId = id,
    category = image,
    title = title,
    activeColor = costColor,
    description = categoryName
) {
    /**
     * Free counts are kept per effect, keyed by this item's id.
     */
    private val freeCounts = AiEffectFreeCounts(id)
    /**
     * Lazy, so the open getBaseCount is first called when the state is read rather than during
     * construction, after any subclass is fully built.
     */
    private val countStateLazy = lazy<MutableIntState> {
        mutableIntStateOf(
            getBaseCount() + freeCounts.availableCounts()
        )
    }

    /**
     * Records whether VIP status has already been applied, so refreshCounts enables the free flag
     * only on the first change from non-VIP to VIP.
     */
    private var vipNotified = VipManager.getInstance().isVip()
    private val freeEnabled = mutableStateOf(vipNotified && TipPreferences.shouldShowTip(TipPreferences.aiEraseVipTip))
    private val hintShown = mutableStateOf(false)

    private val kind = 1

    private var bubbleState: AiEffectBubbleState? = null
    private var bubbleSize: Int = 2

    /**
     * 这个方法已废弃，现在购买免费次数通过修改 PrefHelper.aiDeleteAvailableCounts 实现，再调用
     * [notifyVipStateChange] 通知状态变化
     */
    @Deprecated("这个方法已废弃，现在购买免费次数通过修改 PrefHelper.aiDeleteAvailableCounts 实现，再调用 [notifyVipStateChange] 通知状态变化")
    fun addCount(i: Int) {
        // Updates the stored and displayed counts by the same amount so they stay in step.
        setBaseCount(getBaseCount() + i)
        getCountState().intValue += i
    }

    fun refreshFreeEnabled() {
        setFreeEnabled(VipManager.getInstance().isVip() && TipPreferences.shouldShowTip(TipPreferences.aiEraseVipTip))
    }

    open val isFreeEnabled: Boolean
        get() = freeEnabled.value

    fun consumeFreeEnabled() {
        // Does nothing if the flag is already off. Otherwise the tip is disabled so later
        // refreshFreeEnabled calls and new instances start with the flag false.
        if (isFreeEnabled) {
            setFreeEnabled(false)
            TipPreferences.disableTip(TipPreferences.aiEraseVipTip)
        }
    }

    fun consumeCount() {
        // When a daily free count is consumed, only the displayed count drops. Otherwise the stored
        // base count drops too.
        if (freeCounts.consume()) {
            getCountState().intValue--
        } else {
            setBaseCount(getBaseCount() - 1)
            getCountState().intValue--
        }
    }

    val countValue: Int
        get() = getCountState().intValue

    /**
     * Always returns the same MutableIntState instance, so Compose readers see every later change
     * to the count.
     */
    fun getCountState(): MutableIntState {
        return countStateLazy.value
    }

    open fun getBaseCount(): Int {
        return EffectSettings.aiDeleteAvailableCounts
    }

    // The AI item always reports its own kind as its position.
    override var position: Int
        get() = kind
        set(value) {}

    /**
     * Built on the first call and cached. Later density arguments, and bubbleSize changes made
     * after creation, do not reach the cached state.
     */
    fun bubbleState(density: Density): AiEffectBubbleState {
        return bubbleState ?: AiEffectBubbleState(bubbleSize, density).also {
            bubbleState = it
        }
    }

    /**
     * The copy keeps tagId and activeColor. The new icon becomes image and description becomes
     * categoryName, and the result is always a plain AiEffectController.
     */
    override fun copyWith(
        title: String,
        description: String,
        iconRes: Int
    ): BadgeItem {
        return AiEffectController(
            tagId, iconRes, title, activeColor, description
        )
    }

    @Stable
    override fun colorFor(value: Boolean): Color {
        // Ignores value and always returns inactiveColor.
        return inactiveColor
    }

    fun getBubbleSize(): Int {
        return bubbleSize
    }

    var isHintShown: Boolean
        get() = hintShown.value
        set(shown) {
            hintShown.value = shown
        }

    fun refreshCounts() {
        val vip = VipManager.getInstance().isVip()
        // For example, a base of 3 plus 2 free counts available gives 5.
        val count = getBaseCount() + freeCounts.availableCounts()
        LogUtils2.e(count)
        getCountState().intValue = count
        // The flag is only raised here and never cleared when VIP is lost.
        if (vip && !vipNotified) {
            vipNotified = true
            setFreeEnabled(TipPreferences.shouldShowTip(TipPreferences.aiEraseVipTip))
        }
    }

    fun setBubbleSize(size: Int) {
        bubbleSize = size
    }


    open fun setBaseCount(baseCount: Int) {
        // Written to the global EffectSettings value, so every instance reads the same base count.
        EffectSettings.aiDeleteAvailableCounts = baseCount
    }

    open fun setFreeEnabled(enabled: Boolean) {
        freeEnabled.value = enabled
    }
}
