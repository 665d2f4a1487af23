/*
 * Draws a rectangular color spectrum as a Compose modifier node and turns touches on it into color
 * picks. Hue runs top to bottom from 0 to 360. The left half raises saturation from 0 to 1 at full
 * value, and the right half lowers value from 1 to 0 at full saturation. Painting goes through a
 * delegated draw cache: an AGSL shader on API 33 and up, and otherwise a bitmap shared through
 * bitmapRef. A touch maps a position to a color with colorAt and reports it. The touched spot is
 * kept in a CachedTouchResult, saved under key in the saveable state registry and restored on
 * attach, so updateSelection can reuse that exact spot when the color comes back through
 * updateParams.
 */
package com.ralbenex.commont.widget.colorpicker.widget

import android.graphics.Bitmap
import android.graphics.RuntimeShader
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import androidx.compose.runtime.saveable.LocalSaveableStateRegistry
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.ui.draw.CacheDrawModifierNode
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.ObserverModifierNode
import androidx.compose.ui.node.PointerInputModifierNode
import androidx.compose.ui.node.Ref
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.node.observeReads
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.roundToIntSize
import kotlin.math.abs
import kotlin.math.sqrt
import unnamed.LogUtils2

/**
 * 色谱的效果
 * 颜色启动一个端点表示 HSV 中 V=1，结束端点表示 S=0 且 V=0，通过插值绘制完成选择
 * 如果当前值 V=1 且不接近 S=1，则表示更接近起始端点；如果当前值 S=1 且不接近 V=1，则表示更接近结束端点
 * */
class SpectrumNode(
    private var key: String,
    private var color: Color,
    private var cornerRadius: Dp,
    private var borderWidth: Dp,
    private var borderColor: Color,
    private var bitmapRef: Ref<ImageBitmap>?,
    private var onColorChanged: (Color) -> Unit,
) :
    DelegatingNode(),
    DrawModifierNode,
    ObserverModifierNode,
    PointerInputModifierNode,
    CompositionLocalConsumerModifierNode {

    /**
     * Automatic draw invalidation is off. updateParams calls invalidateDraw itself, and only when
     * a drawn parameter changed.
     */
    override val shouldAutoInvalidate: Boolean get() = false

    /**
     * Local drawing area, Rect(0, 0, width, height), updated in draw when the size changes. It
     * stays Rect.Zero until the first draw with a nonzero size, and handleTouch, colorAt and
     * updatePath all read it.
     */
    private var bounds = Rect.Zero

    /**
     * 保存触摸结果的辅助数据结构
     * */
    @Keep
    data class CachedTouchResult(
        val bounds: Rect,
        val selectedX: Float,
        val selectedY: Float,
        val color: Color
    ) : Parcelable {

        /**
         * Reads the fields in the exact order writeToParcel writes them: the four bounds edges,
         * the selected point, then the packed ARGB int. Being Parcelable lets the Android-backed
         * saveable registry store the value.
         */
        constructor(parcel: Parcel) : this(
            Rect(parcel.readFloat(), parcel.readFloat(), parcel.readFloat(), parcel.readFloat()),
            parcel.readFloat(),
            parcel.readFloat(),
            Color(parcel.readInt())
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeFloat(bounds.left)
            parcel.writeFloat(bounds.top)
            parcel.writeFloat(bounds.right)
            parcel.writeFloat(bounds.bottom)
            parcel.writeFloat(selectedX)
            parcel.writeFloat(selectedY)
            // The color is stored as a packed ARGB int via toArgb and rebuilt with Color(Int) in
            // the parcel constructor.
            parcel.writeInt(color.toArgb())
        }

        override fun describeContents(): Int = 0

        /**
         * Maps the saved touch point onto the current bounds, but only while currentColor is still
         * exactly the color that touch produced. Otherwise it returns Unspecified, which tells the
         * caller to derive the position from HSV.
         */
        fun getCachedOffset(currentBounds: Rect, currentColor: Color): Offset {
            if (currentColor != color) return Offset.Unspecified
            if (bounds == currentBounds) return Offset(selectedX, selectedY)

            /**
             * 检查边界是否都有效
             * */
            if (bounds.isEmpty || currentBounds.isEmpty) {
                return Offset.Unspecified
            }

            // Rescales proportionally. Example: saved bounds 0,0,400,300 with point (100,150) and
            // current bounds 0,0,200,600 give scales 0.5 and 2, so the point becomes (50,300).
            val scaleX = currentBounds.width / bounds.width
            val scaleY = currentBounds.height / bounds.height

            val newSelectedX = currentBounds.left + (selectedX - bounds.left) * scaleX
            val newSelectedY = currentBounds.top + (selectedY - bounds.top) * scaleY

            return Offset(newSelectedX, newSelectedY)
        }

        companion object CREATOR : Parcelable.Creator<CachedTouchResult> {
            override fun createFromParcel(parcel: Parcel): CachedTouchResult {
                return try {
                    CachedTouchResult(parcel)
                } catch (e: Exception) {
                    // A corrupt parcel yields empty bounds and an Unspecified color.
                    // updateSelection only calls getCachedOffset with nonempty bounds, so this
                    // result never supplies an offset there.
                    CachedTouchResult(Rect.Zero, -1f, -1f, Color.Unspecified)
                }
            }

            override fun newArray(size: Int): Array<CachedTouchResult?> = arrayOfNulls(size)
        }
    }

    companion object {

        /**
         * Value handed to the registry when state is saved; it is null when nothing has been
         * touched yet.
         */
        fun saveTouchResult(node: SpectrumNode, registry: SaveableStateRegistry): Any? {
            LogUtils2.d("SpectrumNode", "onSaveableStateProvider: ${node.cachedTouch}", node.key, registry)
            return node.cachedTouch
        }

        /**
         * Drops the previous registration before registering under the current key, so a key
         * change or a new registry leaves only one entry. With no registry, saveEntry becomes
         * null.
         */
        fun registerSaveProvider(node: SpectrumNode) {
            val oldKey = node.saveEntry
            oldKey?.unregister()

            val registry = node.currentValueOf(LocalSaveableStateRegistry)
            node.saveEntry = registry?.registerProvider(node.key) {
                saveTouchResult(node, registry)
            }
            LogUtils2.d("SpectrumNode", "onObservedReadsChanged: ${node.saveEntry}", registry, oldKey)
        }


        /**
         * Cache-building block for the delegated CacheDrawModifierNode, run again whenever that
         * cache is invalidated, for example after a size change. Both branches draw the node
         * content first and paint the spectrum over it.
         */
        fun buildDrawCache(node: SpectrumNode, scope: CacheDrawScope): DrawResult {
            LogUtils2.d(
                "SpectrumNode",
                "spectrumCacheModifierNode - drawCache" +
                        " , size: ${scope.size}" +
                        " ,use RuntimeShader: ${Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU}"
            )
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                //api 33以上，使用RuntimeShader绘制
                scope.onDrawWithContent { drawShaderContent(node, this) }
            } else {
                //api 33以下，使用位图绘制
                val startTime = System.currentTimeMillis()
                // The bitmap is built here, once per cache build, not on every frame. A null
                // result draws no spectrum.
                val bitmap = node.createSpectrumBitmap(scope.size)
                LogUtils2.d(
                    "SpectrumNode",
                    "spectrumCacheModifierNode - createSpectrumBitmap cost ${System.currentTimeMillis() - startTime} ms, size: ${scope.size}",
                    bitmap
                )

                scope.onDrawWithContent {  drawCachedBitmap(bitmap, this) }
            }
        }

        /**
         * 动态着色器
         * */
        private fun createHueShader(): RuntimeShader = RuntimeShader(
            """
    uniform float2 resolution;

    // HSV转RGB函数
    float3 hsv2rgb(float3 c) {
        float4 K = float4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0);
        float3 p = abs(fract(c.xxx + K.xyz) * 6.0 - K.www);
        return c.z * mix(K.xxx, clamp(p - K.xxx, 0.0, 1.0), c.y);
    }

    half4 main(float2 fragCoord) {
        float2 uv = fragCoord / resolution;
        
        // 色相：垂直方向从0到360度
        float hue = uv.y * 360.0;
        
        float saturation, value;
        float halfWidth = 0.5;
        
        if (uv.x < halfWidth) {
            // 左半部分：从饱和度0到1，亮度固定为1
            saturation = uv.x / halfWidth;
            value = 1.0;
        } else {
            // 右半部分：饱和度固定为1，亮度从1到0
            saturation = 1.0;
            value = 1.0 - (uv.x - halfWidth) / halfWidth;
        }
        
        float3 hsv = float3(hue / 360.0, saturation, value);
        float3 rgb = hsv2rgb(hsv);
        
        return half4(rgb, 1.0);
    }
    """.trimIndent()
        )

        /**
         * Sets resolution to the current size on every frame, so fragCoord divided by it spans
         * 0..1 across the node. The shader's halves and hue axis match colorAt. Nothing is painted
         * when either side is zero.
         */
        private fun drawShaderContent(node: SpectrumNode, scope: ContentDrawScope) =
            with(scope) {
                drawContent()

                //绘制动态着色器
                //左侧饱和度扩散，右侧亮度变化
                //上下垂直方向色相变化
                if (size.width > 0 && size.height > 0) {
                    // runtimeShader builds the shader lazily on first access, so only this API 33
                    // path creates it.
                    val shader = node.runtimeShader
                    shader.setFloatUniform(
                        "resolution", size.width, size.height
                    )

                    drawRect(brush = ShaderBrush(shader))
                }
            }

        private fun drawCachedBitmap(bitmap: ImageBitmap?, scope: ContentDrawScope) = with(scope) {
            drawContent()

            //绘制静态位图
            bitmap?.let {
                // The bitmap may be smaller than the node because of the area cap, or larger when
                // taken from the shared cache. Either way it is stretched to the rounded node
                // size.
                drawImage(it, dstSize = size.roundToIntSize())
            }
        }
    }

    /**
     * Scratch array reused by colorAt, so each pixel of the bitmap loop does not allocate.
     */
    private val hsvBuffer = FloatArray(3)

    /**
     * True when clipPath no longer matches bounds or cornerRadius. It starts true so the first
     * updatePath builds the path.
     */
    private var pathDirty = true
    private val pathLazy = lazy { Path() }
    val clipPath get() = pathLazy.value

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private val shaderLazy = lazy { createHueShader() }
    val runtimeShader get() = shaderLazy.value

    /**
     * Set when color or bounds change; refreshSelection then recomputes selectedX and selectedY on
     * the next draw. A value of -1 in either coordinate hides the marker.
     */
    private var selectionDirty = false
    private var selectedX = -1f
    private var selectedY = -1f

    /**
     * Last touch that produced a new color. It survives node recreation through the saveable
     * registry.
     */
    private var cachedTouch: CachedTouchResult? = null
    private var saveEntry: SaveableStateRegistry.Entry? = null

    /**
     * Places the marker for color by inverting colorAt. A matching cached touch wins because
     * colors with S<1 and V<1 lie off the spectrum and grays have no real hue, so the HSV path can
     * only approximate a position.
     */
    fun updateSelection() {
        // This raw color value, like empty bounds, leaves no marker.
        if (color.value == 0x10UL || bounds.isEmpty) {
            selectedX = -1f
            selectedY = -1f
            return
        }

        cachedTouch?.getCachedOffset(bounds, color)?.let {
            if (it != Offset.Unspecified) {
                selectedX = it.x
                selectedY = it.y
                return
            }
        }

        val hsv = FloatArray(3)
        android.graphics.Color.colorToHSV(color.toArgb(), hsv)

        val width = bounds.width
        val height = bounds.height
        // Example with 400x300 bounds: HSV(120, 0.5, 1) takes the hsv[2]==1 branch, giving x =
        // 200*0.5 = 100 and y = 120/360*300 = 100.
        selectedY = hsv[0] / 360f * height

        val halfWidth = width / 2

        when {
            // White sits at the left edge and black at the right edge, whatever the hue.
            hsv[1] == 0f && hsv[2] == 1f -> {
                selectedX = 0f
            }

            hsv[1] == 0f && hsv[2] == 0f -> {
                selectedX = width
            }

            hsv[2] == 1f -> {
                selectedX = halfWidth * hsv[1]
            }

            hsv[1] == 1f -> {
                selectedX = halfWidth + (1f - hsv[2]) * halfWidth
            }

            // Off-spectrum colors go to the half whose fixed component they are closer to. Example
            // on width 400: S=0.8, V=0.6 compares 0.4 with 0.2, so the right half gives x = 200 +
            // 0.4*200 = 280. Grays with 0<V<1 always land here at x=0.
            abs(hsv[2] - 1f) <= abs(hsv[1] - 1f) -> {
                selectedX = halfWidth * hsv[1]
            }

            else -> {
                selectedX = halfWidth + (1f - hsv[2]) * halfWidth
            }
        }
    }

    /**
     * Forward mapping from a point to a color. The defaults use the node bounds, and the bitmap
     * loop passes its own scaled size. Example: width 400, height 300 and point (300,150) give hue
     * 180, S=1 and V = 1 - 100/200 = 0.5. A non-positive size gives black.
     */
    fun colorAt(x: Float, y: Float, width: Float = bounds.width, height: Float = bounds.height): Color {
        if (width <= 0f || height <= 0f) return Color.Black

        hsvBuffer[0] = (y / height).coerceIn(0f, 1f) * 360f

        val halfWidth = width / 2f
        when {
            // Points at or past the edges are pinned to pure white and pure black.
            x <= 0f -> {
                hsvBuffer[1] = 0f
                hsvBuffer[2] = 1f
            }

            x >= width -> {
                hsvBuffer[1] = 0f
                hsvBuffer[2] = 0f
            }

            x < halfWidth -> {
                hsvBuffer[1] = (x / halfWidth).coerceIn(0f, 1f)
                hsvBuffer[2] = 1f
            }

            else -> {
                hsvBuffer[1] = 1f
                hsvBuffer[2] = (1f - (x - halfWidth) / halfWidth).coerceIn(0f, 1f)
            }
        }
        return Color.hsv(hsvBuffer[0], hsvBuffer[1], hsvBuffer[2])
    }

    /**
     * Clamps the touch into bounds and ignores an unchanged point. A new color is cached with its
     * point and reported, but the marker moves only once that color returns through updateParams
     * and the next draw runs updateSelection. When the point yields the same color, the marker
     * moves at once.
     */
    fun handleTouch(position: Offset) {
        val x = position.x.coerceIn(0f, bounds.width)
        val y = position.y.coerceIn(0f, bounds.height)

        if (selectedX == x && selectedY == y) return

        val c = colorAt(x, y)
        if (color != c) {
            cachedTouch = CachedTouchResult(bounds, x, y, c)
            onColorChanged(c)
        } else {
            selectedX = x
            selectedY = y
            invalidateDraw()
        }
    }

    /**
     * Whether a single-pointer gesture owned by pointerId is in progress.
     */
    private var touchActive = false
    private var pointerId = PointerId(-1)


    /**
     * Delegated cache node that runs buildDrawCache. draw calls its draw explicitly, inside the
     * clip when one applies.
     */
    private val cacheDrawNode = delegate(CacheDrawModifierNode { buildDrawCache(this@SpectrumNode, this) })

    fun markPathDirty() {
        pathDirty = true
    }

    fun markSelectionDirty() {
        selectionDirty = true
    }

    /**
     * Takes the value saved under key and ignores anything that is not a CachedTouchResult.
     * consumeRestored hands out a restored value only once.
     */
    fun restoreState() {
        val registry = currentValueOf(LocalSaveableStateRegistry)

        cachedTouch = registry?.consumeRestored(key)?.let {
            if (it is CachedTouchResult) it else null
        }
        LogUtils2.d("SpectrumNode", "restored: $cachedTouch", key, registry)
    }

    /**
     * Bounds follow the draw size, and a size change marks both the selection and the clip path
     * for recomputation before either is used. Zero-size frames draw nothing.
     */
    override fun ContentDrawScope.draw() {
        val width = size.width
        val height = size.height
        if (width <= 0f || height <= 0f) return

        if (bounds.width != width || bounds.height != height) {
            bounds = Rect(0f, 0f, width, height)
            markSelectionDirty()
            markPathDirty()
        }

        // Runs after bounds are updated, so updateSelection works in the current size.
        refreshSelection()

        // Only the spectrum is clipped to the rounded rect. The marker is drawn afterwards,
        // outside the clip.
        if (cornerRadius > 0.dp) {
            //绘制圆角
            updatePath(this)

            val path = clipPath
            withTransform({
                clipPath(path)
            }) {
                //绘制颜色
                with(cacheDrawNode) { this@draw.draw() }
            }
        } else {
            //绘制颜色
            with(cacheDrawNode) { draw() }
        }

        //绘制选择坐标
        drawSelectionMarker(this)
    }

    /**
     * 绘制内部显示的坐标
     * */
    private fun drawSelectionMarker(scope: DrawScope) = with(scope) {
        // There is no marker without a selection or with a non-positive border width.
        if (selectedX < 0f || selectedY < 0f) return@with
        val bWidth = borderWidth.toPx()
        if (bWidth <= 0f) return@with

        val r = 8.dp.toPx()
        // A ring of radius r + bWidth/2 with stroke width bWidth has its inner edge exactly at r,
        // hugging the filled circle. Example: r=16px and bWidth=4px give a stroke from 16 to 20px.
        drawCircle(
            color = borderColor,
            radius = r + bWidth / 2f,
            center = Offset(selectedX, selectedY),
            style = Stroke(width = bWidth)
        )
        drawCircle(
            color = color,
            radius = r,
            center = Offset(selectedX, selectedY)
        )

    }


    /**
     * 进入，重新设置保存的状态
     * */
    override fun onAttach() {
        // Restores the cached touch before registering the save provider, so the first draw can
        // place the marker from it.
        super.onAttach()
        restoreState()
        onObservedReadsChanged()
    }

    override fun onMeasureResultChanged() {
        super.onMeasureResultChanged()

        // Forwards the size change so the delegated cache drops its content and buildDrawCache
        // runs again for the new size.
        cacheDrawNode.onMeasureResultChanged()
    }

    /**
     * 状态发生改变，更新key
     * */
    override fun onObservedReadsChanged() = observeReads {
        // Runs inside observeReads, so a change of LocalSaveableStateRegistry calls
        // onObservedReadsChanged again and re-registers the provider.
        registerSaveProvider(this@SpectrumNode)
    }

    override fun onPointerEvent(
        pointerEvent: PointerEvent,
        pass: PointerEventPass,
        bounds: IntSize
    ) {
        // Only the Main pass is handled, and a pointer already consumed by another handler is left
        // alone.
        if (pass != PointerEventPass.Main) return
        pointerEvent.changes.forEach { pointer ->
            when (pointerEvent.type) {
                PointerEventType.Press -> {
                    // A press starts tracking only when the event holds exactly one change. With
                    // more changes, touchActive keeps its old value.
                    if (pointerEvent.changes.size == 1) {
                        if (!pointer.isConsumed) {
                            pointerId = pointer.id
                            handleTouch(pointer.position)
                            pointer.consume()
                            touchActive = true
                        } else {
                            touchActive = false
                        }
                    }
                }

                PointerEventType.Move -> {
                    // Moves count only for the tracked pointer of an active gesture.
                    if (touchActive && pointer.id == pointerId && !pointer.isConsumed) {
                        handleTouch(pointer.position)
                        pointer.consume()
                    }
                }

                PointerEventType.Release -> {
                    // Release ends the gesture even when the pointer was consumed, but only an
                    // unconsumed release applies a last touch.
                    if (touchActive && pointer.id == pointerId) {
                        if (!pointer.isConsumed) {
                            handleTouch(pointer.position)
                            pointer.consume()
                        }
                        touchActive = false
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Cancellation ends tracking, and later moves are ignored until a new single press.
     */
    override fun onCancelPointerInput() {
        touchActive = false
    }

    /**
     * Called from draw. The flag is cleared after one recompute.
     */
    fun refreshSelection() {
        if (selectionDirty) {
            updateSelection()
            selectionDirty = false
        }
    }

    /**
     * Wraps block in the same rounded clip that draw uses, but only when cornerRadius is positive.
     */
    fun withClip(scope: DrawScope, block: () -> Unit) {
        if (cornerRadius > 0.dp) {
            updatePath(scope)
            val path = clipPath
            scope.withTransform({
                clipPath(path)
            }) {
                block()
            }
        } else {
            block()
        }
    }

    /**
     * Builds or reuses the fallback spectrum bitmap used below API 33.
     */
    fun createSpectrumBitmap(size: Size): ImageBitmap? {
        var w = size.width.toInt()
        var h = size.height.toInt()

        // The area is capped at 512*512 and the aspect ratio is kept. Example: 1024x1024 gives a
        // ratio of sqrt(262144/1048576) = 0.5, so the bitmap is 512x512.
        val areaKey = 512 * 512
        val currentArea = w * h
        if (currentArea > areaKey) {
            val ratio = sqrt(areaKey.toFloat() / currentArea)
            w = (w * ratio).toInt()
            h = (h * ratio).toInt()
        }

        if (w <= 0 || h <= 0) return null

        // A bitmap in bitmapRef is reused when it is at least w by h. A larger one is returned
        // whole and stretched by drawCachedBitmap, and a failed conversion falls through to a
        // rebuild.
        val cachedBitmap = bitmapRef?.value
        val localBitmap: Bitmap? = if (cachedBitmap != null && cachedBitmap.width >= w && cachedBitmap.height >= h) {
            try {
                cachedBitmap.asAndroidBitmap()
            } catch (e: Exception) {
                null
            }
        } else null

        if (localBitmap == null || localBitmap.isRecycled) {
            val intArray = IntArray(w * h)
            val total = w * h
            // Fills the pixels in row-major order: index i gives x = i%w and y = i/w, colored by
            // colorAt over the bitmap's own size. x never reaches w, so the last column stops one
            // step short of black.
            for (i in 0 until total) {
                val x = (i % w).toFloat()
                val y = (i / w).toFloat()
                val c = colorAt(x, y, w.toFloat(), h.toFloat())
                intArray[i] = c.toArgb()
            }

            val bitmap = Bitmap.createBitmap(intArray, w, h, Bitmap.Config.ARGB_8888)
            val imgBitmap = bitmap.asImageBitmap()
            // Stored back in bitmapRef so later cache builds, and any node sharing the ref, can
            // reuse it.
            bitmapRef?.value = imgBitmap
            return imgBitmap
        } else {
            LogUtils2.d("SpectrumNode", "createSpectrumBitmap - use cached bitmap, size: ${localBitmap.width}x${localBitmap.height}")
            return cachedBitmap
        }
    }

    /**
     * Rebuilds the rounded rect from bounds and cornerRadius only while pathDirty is set, so
     * callers must run it after bounds are current.
     */
    fun updatePath(density: Density) = density.run {
        if (pathDirty) {
            val cornerPx = cornerRadius.toPx()
            clipPath.reset()
            clipPath.addRoundRect(
                RoundRect(
                    left = 0f,
                    top = 0f,
                    right = bounds.width,
                    bottom = bounds.height,
                    radiusX = cornerPx,
                    radiusY = cornerPx
                )
            )
            pathDirty = false
        }
    }

    /**
     * 更新参数
     * 不会重新创建节点
     * */
    fun updateParams(
        key: String,
        color: Color,
        cornerRadius: Dp,
        borderWidth: Dp,
        borderColor: Color,
        bitmapRef: Ref<ImageBitmap>?,
        onColorChanged: (Color) -> Unit,
    ) {
        // Only changes to drawn values request a redraw; a new onColorChanged alone does not.
        var invalidated = false

        val isColorChanged = this.color != color
        val isCornerChanged = this.cornerRadius != cornerRadius

        if (isColorChanged || isCornerChanged || this.borderWidth != borderWidth || this.borderColor != borderColor) {
            invalidated = true
        }

        this.color = color
        this.cornerRadius = cornerRadius
        this.borderWidth = borderWidth
        this.borderColor = borderColor
        this.onColorChanged = onColorChanged

        // A new color marks the selection for the next draw, which is where a matching cachedTouch
        // restores the exact touched point.
        if (isColorChanged) markSelectionDirty()
        if (isCornerChanged) markPathDirty()

        // Moves the cached bitmap to the new ref and clears the old one, so the bitmap lives in
        // only one ref. The new ref's previous value is overwritten, even with null.
        if (bitmapRef != this.bitmapRef) {
            val oldRef = this.bitmapRef
            val value = oldRef?.value
            bitmapRef?.value = value
            oldRef?.value = null
            this.bitmapRef = bitmapRef
        }

        // A new key is re-registered for saving right away when the node is attached; otherwise
        // onAttach registers it. cachedTouch keeps its value.
        if (key != this.key) {
            this.key = key
            if (isAttached) onObservedReadsChanged()
        }

        if (invalidated) invalidateDraw()
    }

}
