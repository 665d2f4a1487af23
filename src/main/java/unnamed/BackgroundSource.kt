package unnamed

import android.graphics.Bitmap

/**
 * The brush settings of a skin-tone mask edit, as the draw proxy reads them from the controller
 * that started the edit (SkinToneController).
 */
interface BackgroundSource {
    /** True while the brush cursor preview shows. */
    fun isPreviewEnabled(): Boolean

    /** Undo / redo availability: loading = can undo, blocking = can redo. */
    fun setLoadingState(loading: Boolean, blocking: Boolean)

    fun isLoading(): Boolean

    /** Brush hardness, 0..100. */
    fun getPresetValue(): Float

    /** Brush size in view pixels. */
    fun getSliderValue(): Float

    fun isBlocking(): Boolean

    fun onStateChanged()

    /** True while the brush erases. */
    fun isShowMask(): Boolean

    /** True while the mask edit is on. */
    fun isBusy(): Boolean

    /** The mask being edited. */
    fun getBackgroundBitmap(): Bitmap?
}
