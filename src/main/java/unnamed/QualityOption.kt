/*
 * Backs the export quality parameter with three choices, kept in a Compose state list alongside
 * the selected item and a custom-pending flag: normal at 60, max at 100, and custom starting at
 * 95. Requests from "Definition" call resetOptions, which unlocks the choices. Those requests and
 * VIP users then get max selected. saveState stores the selected index and the custom value, and
 * onFinish reads them back, rebuilding the custom entry before it reselects. transform copies the
 * selected payload into ContentScope as quality.
 */
package unnamed

import android.os.Bundle
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import com.ralbenex.exporter.R
import com.ralbenex.exporter.fragment.export.request.ImageExportRequest
import kotlinx.coroutines.CoroutineScope

class QualityOption(strategy: UnlockCacheStrategy) :
    ParameterBinding<Int>(strategy) {

    /**
     * Starts true and only resetOptions clears it; options built later take its current value as
     * their locked flag.
     */
    private var locked = true

    private val title = StringResolver3.fromResId(R.string.save_quality)
    private val description = StringResolver3.fromResId(R.string.save_quality_description)

    private val options = mutableStateListOf(
        SaveQualityOption(StringResolver3.fromResId(R.string.save_quality_normal), 60, false),
        SaveQualityOption(StringResolver3.fromResId(R.string.save_quality_max), 100, locked),
        CustomQualityOption(95, locked = locked)
    )

    /**
     * Starts on the 60 entry; resetOptions and saveState find the selection's position with
     * indexOf.
     */
    private val selectedState = mutableStateOf<GroupItem<Int>>(options.first())
    private val customPendingState = mutableStateOf(false)

    override val key = "qualityParameterState"

    fun clearCustomPending() {
        customPendingState.value = false
    }

    fun isCustomPending(): Boolean = customPendingState.value

    fun hasCustomPending(): Boolean = isCustomPending()

    fun setSelected(option: GroupItem<Int>) {
        selectedState.value = option
    }

    fun getSelected(): GroupItem<Int> = selectedState.value

    /**
     * If the existing custom entry's payload already matches, it is reselected. Otherwise the last
     * custom entry is replaced in place, or one is appended if none exists, and the new instance
     * is selected.
     */
    fun setCustomQuality(value: Int) {
        val index = options.indexOfLast { it is CustomQualityOption }
        val existing = options.getOrNull(index)
        if (existing is CustomQualityOption && existing.payload == value) {
            setSelected(existing)
            return
        }
        val customOption = CustomQualityOption(payload = value, locked = locked)
        if (index >= 0) {
            options[index] = customOption
        } else {
            options.add(customOption)
        }
        setSelected(customOption)
    }

    fun setCustomPending(isSelecting: Boolean) {
        customPendingState.value = isSelecting
    }

    /**
     * Returns early once unlocked, so the rebuild happens at most once.
     */
    fun resetOptions() {
        if (!locked) {
            return
        }
        this.locked = false
        // The position is captured before the rebuild because the old selected instance is gone
        // afterwards; the new item at that index is then reselected.
        val selectedOptionIndex = options.indexOf(getSelected())
        store.setStrategyD(Session2.create(), false)
        val unlockedOptions = options.map {
            it.withSelected(false)
        }
        // Contents are replaced in place since options is the list that getOptions hands out.
        options.clear()
        options.addAll(unlockedOptions)
        setSelected(options[selectedOptionIndex])
    }

    override fun getDefaultValue(): GroupItem<Int> = getSelected()

    override fun getOptions(): List<GroupItem<Int>> = options

    override val steps: StringResolver3 get() = title

    override val range: StringResolver3 get() = description

    fun initBundle(bundle: Bundle) {
    }

    override fun saveState(bundle: Bundle) {
        // Stored as a position, e.g. max gives 1, or -1 when the selection is not in options.
        bundle.putInt(QUALITY_KEY, options.indexOf(getSelected()))
        val customOption = options.firstOrNull { it is CustomQualityOption } as? CustomQualityOption
        if (customOption != null) {
            bundle.putInt(CUSTOM_QUALITY_KEY, customOption.payload)
        }
    }

    override fun onRequest(request: ImageExportRequest) {
        val isSaveAction = request.from == "Definition"
        if (isSaveAction) {
            resetOptions()
        }
        if (isSaveAction || VipManager.getInstance().isVip()) {
            setSelected(options[1])
        }
    }

    override fun onFinish(request: ImageExportRequest, extras: Bundle) {
        if (request.from == "Definition") {
            resetOptions()
        }

        // Absent keys read as -1, which both range checks reject. A saved custom value such as 80
        // rebuilds the custom entry first, so a saved index of 2 selects the new 80 entry.
        val qualityIndex = extras.getInt(QUALITY_KEY, -1)
        val customValue = extras.getInt(CUSTOM_QUALITY_KEY, -1)
        if (customValue in 0..100) {
            val index = options.indexOfLast { it is CustomQualityOption }
            if (index >= 0) {
                options[index] = CustomQualityOption(payload = customValue, locked = locked)
            }
        }
        if (qualityIndex in 0 until options.size) {
            setSelected(options[qualityIndex])
        }
    }

    override fun createController(strategy: UnlockCacheStrategy): Session2 =
        strategy.strategyD

    /**
     * 选中自定义画质时只标记等待输入，否则直接更新选中项。
     */
    override fun applyValue(option: GroupItem<Int>) {
        if (option is CustomQualityOption) {
            setCustomPending(true)
            return
        }
        setSelected(option)
    }

    /**
     * 当前已选中自定义画质时再次选中自定义项只标记等待输入，否则交给父类处理。
     */
    override fun applyAsync(scope: CoroutineScope, option: GroupItem<Int>) {
        if (option is CustomQualityOption && getSelected() is CustomQualityOption) {
            setCustomPending(true)
            return
        }
        ShareActionHandler.onSelected(option.payload)
        super.applyAsync(scope, option)
    }

    /**
     * Returns input unchanged when both fields already match; otherwise selecting max, for
     * example, yields isMinimal false and quality 100.
     */
    override fun transform(input: ContentScope, selected: GroupItem<Int>): ContentScope {
        val isCustom = selected is CustomQualityOption
        if (input.isMinimal == isCustom && input.quality == selected.payload) {
            return input
        }
        return input.copy(
            isMinimal = isCustom,
            quality = selected.payload
        )
    }


    companion object {
        const val QUALITY_KEY = "quality"
        const val CUSTOM_QUALITY_KEY = "custom_quality_value"
    }

    /**
     * Falls back to 95, the initial custom value, when no custom entry exists.
     */
    fun getCustomQualityOrDefault(): Int {
        return options.firstOrNull { it is CustomQualityOption }?.payload ?: 95
    }
}

/**
 * The user-chosen quality entry; as in SaveQualityOption, [locked] attaches the VIP tag.
 */
class CustomQualityOption(payload: Int, locked: Boolean) :
    SaveQualityOption(StringResolver3.fromResId(R.string.save_custom), payload, locked) {

    /**
     * The argument becomes locked, so withSelected(false) in resetOptions yields an unlocked
     * custom entry.
     */
    override fun withSelected(selected: Boolean): CustomQualityOption = CustomQualityOption(payload, selected)
}
