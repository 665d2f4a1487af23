package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.ralbenex.database.bean.MuscleBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The muscle panel's session: each muscle material the user picks lies over the picture as a
 * sticker of [layers] (view coordinates, moved/scaled/cloned/deleted through its handles), drawn
 * with the strength the slider gives the selected one (its alpha). [renderResult] draws the
 * stickers into the picture, [createRecord] keeps them as the stack's overlay step.
 */
class MuscleTouchDrawProxy(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val hostView: OrgDrawProxyView,
    private val bitmapLoader: BitmapLoader,
) : BaseSession {

    val layers: StickerContainer by lazy { StickerContainer(context) }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    /** Strength of the selected layer, 1 to 100 as the slider shows it. */
    private val strength = MutableLiveData(DEFAULT_STRENGTH)

    private val selection = MutableLiveData<ControlledDrawable?>(null)

    private val editing = MutableLiveData(false)

    /** Layers made from a VIP material. */
    private val vipLayers = mutableSetOf<ControlledDrawable>()

    /** Layers lie in view coordinates, so the touch point needs no shift. */
    private val offset = PointF()

    /** The stickers drawn into the picture last by [renderResult], kept for [createRecord]. */
    private var overlay: Bitmap? = null

    private var saving = false

    fun addLayerAddListener(listener: StickerContainer.CloneListener): MuscleTouchDrawProxy = apply {
        layers.setOnCloneListener(listener)
    }

    fun addLayerRemoveListener(listener: StickerContainer.DeleteListener): MuscleTouchDrawProxy = apply {
        layers.setOnDeleteListener(listener)
    }

    fun getLayerCount(): Int = layers.size

    fun getBitmapLoader(): BitmapLoader = bitmapLoader

    fun getOffset(): PointF = offset

    override fun isModified(): Boolean = layers.isNotEmpty()

    fun isSaving(): Boolean = saving

    fun hasSpecialLayer(): Boolean = layers.any { it in vipLayers }

    fun isEditMode(): Boolean = editing.value == true

    /** In edit mode the layers keep still (the slider edits the selected one instead). */
    fun setEditing(editing: Boolean) {
        this.editing.value = editing
        layers.locked = editing
        hostView.invalidate()
    }

    fun getSelectedDrawable(): ControlledDrawable? = layers.getSelectedStickerOrNull()

    fun observeStrength(owner: LifecycleOwner, onChange: (Float) -> Unit) {
        strength.observe(owner) { onChange(it) }
    }

    fun observeSelection(owner: LifecycleOwner, onChange: (ControlledDrawable?) -> Unit) {
        selection.observe(owner) { onChange(it) }
    }

    fun observeEditingMode(owner: LifecycleOwner, onChange: (Boolean) -> Unit) {
        editing.observe(owner) { onChange(it) }
    }

    /** Gives the selected layer the current strength as its alpha. */
    fun applyAlphaToSelection() {
        val drawable = getSelectedDrawable()?.drawable ?: return
        drawable.alpha = ((strength.value ?: DEFAULT_STRENGTH) / 100f * 255f).toInt().coerceIn(0, 255)
        hostView.invalidate()
    }

    fun setStrengthAndApply(value: Float) {
        strength.value = value
        applyAlphaToSelection()
    }

    /** The slider let go: the layers and their handles show again at once. */
    fun showTouchIndicatorNow() {
        layers.controlsVisible = true
        hostView.invalidate()
    }

    /** Loads the material and lays it in the middle of the view as the selected layer. */
    fun addMuscleBean(bean: MuscleBean, onAdded: () -> Unit) {
        lifecycleOwner.lifecycleScope.launch {
            val bitmap = runCatching { bitmapLoader.load(bean) }.getOrNull() ?: return@launch
            val drawable = BitmapDrawable(context.resources, bitmap)
            val sticker = layers.addSticker(
                hostView.width / 2f,
                hostView.height / 2f,
                layers.minWidth,
                (layers.minWidth * bitmap.height / bitmap.width.coerceAtLeast(1)).coerceAtLeast(1),
                drawable
            )
            if (bean.vip > 0) vipLayers.add(sticker)
            selection.value = sticker
            applyAlphaToSelection()
            onAdded()
        }
    }

    /** The canvas's touches: the layers take them (select, move, and their handles). */
    fun handleTouch(event: MotionEvent): Boolean {
        if (isEditMode()) return false
        val taken = layers.handleTouch(event)
        if (selection.value !== layers.selectedSticker) selection.value = layers.selectedSticker
        vipLayers.retainAll(layers.toSet())
        hostView.invalidate()
        return taken
    }

    override fun draw(canvas: Canvas, matrix: Matrix, wrapper: ImageWrapper?): Boolean {
        wrapper?.draw(canvas, matrix)
        layers.drawStickers(canvas, paint)
        return wrapper != null
    }

    /** The picture with the layers drawn in, at the picture's size; null without a picture. */
    suspend fun renderResult(): Bitmap? {
        val source = hostView.getCurrentDrawable()?.bitmap ?: return null
        saving = true
        try {
            val inverse = Matrix()
            hostView.getDrawMatrix().invert(inverse)
            val layer = withContext(Dispatchers.Default) {
                Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888).also {
                    val canvas = Canvas(it)
                    // The layers lie in view coordinates: the inverse draw matrix takes them
                    // into the picture's pixels. Only the materials are drawn, not the handles.
                    canvas.concat(inverse)
                    layers.forEach { sticker -> if (sticker.enabled) sticker.drawDrawable(canvas, paint) }
                }
            }
            overlay = layer
            return withContext(Dispatchers.Default) {
                source.copy(Bitmap.Config.ARGB_8888, true).also { Canvas(it).drawBitmap(layer, 0f, 0f, paint) }
            }
        } finally {
            saving = false
        }
    }

    /** The stack's step of this edit: the layers as an overlay drawn over the picture. */
    suspend fun createRecord(): LayeredCache<*, *> = OverlayBlendEffect().blendBitmaps(overlay, null)

    override fun onDetach() {
        layers.clear()
        vipLayers.clear()
        overlay = null
    }

    companion object {
        /** MuscleStateController's slider starts at 60. */
        const val DEFAULT_STRENGTH = 60f
    }
}
