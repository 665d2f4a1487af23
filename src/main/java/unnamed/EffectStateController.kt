package unnamed

/**
 * The erase-effect list as the effect session drives it (EffectStateManager is the list): the
 * selection, the locked/checked badges, the AI effects' counts and the effect guide.
 */
interface EffectStateController {
    fun swapEffects(): Boolean

    fun resumeAiEffects()

    fun updateAiProgress(id: Int, progress: Int): Boolean

    /** A session of the list starts. */
    fun begin() {}

    fun end()

    fun triggerEffect(id: Int)

    fun isEffectEnabled(id: Int): Boolean

    fun isAllowed(id: Int): Boolean

    fun getSelectedId(): Int

    fun isDisabled(): Boolean

    fun setDisabled(disabled: Boolean)

    /** The effect [id] was left; [stopAi] when its AI run was stopped rather than finished. */
    fun onItemDeselected(id: Int, stopAi: Boolean) {}

    fun setItemChecked(id: Int, isChecked: Boolean)

    fun reset()

    fun persistGuideDismissed()

    fun onDisposed()

    /** The effect [index] was applied. */
    fun onEffectChanged(index: Int) {}

    fun scrollToEffect(id: Int)

    fun setItemLocked(id: Int, locked: Boolean)

    fun getPreviewIndex(reversed: Boolean): Int = resolvePreviewIndex(reversed)

    fun isItemLocked(id: Int): Boolean

    /** The default erase effect; once the list is disabled (swapped) its stand-in. */
    fun getCurrentEffectId(): Int = getPreviewIndex(isDisabled())

    fun getItemName(id: Int): String

    fun getItemTitle(id: Int): String

    fun isGuideShown(): Boolean

    companion object {
        /**
         * The default erase effect: the on-device model effect (11); reversed, the effect that
         * stands in for it where the model may not run (0).
         */
        fun resolvePreviewIndex(reversed: Boolean): Int = if (reversed) 0 else 11
    }
}
