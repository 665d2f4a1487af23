/*
 * Holds the mask uniforms as plain values and tracks which ones changed in a bit mask. Each setter
 * sets its bit, and flushChanges runs each registered applier whose id overlaps the changed bits,
 * then clears the mask.
 */
package unnamed

/**
 * The mask uniforms of [MaskBlendFilter]: each value carries one dirty bit (mask mode 1, image
 * size 2, shape position 4, gradient alphas 8, shape rotation 16, flip 32), and [flushChanges]
 * hands the filter to the applier registered for each dirty bit.
 */
class FilterUniforms : RenderSurface {
    var maskMode: Int = 0
        private set
    var imageSize: FloatArray = FloatArray(2)
        private set
    var shapePosition: FloatArray = FloatArray(4)
        private set
    var startAlpha: Float = 1f
        private set
    var endAlpha: Float = 1f
        private set
    var shapeRotation: Float = 0f
        private set
    var flipY: Boolean = false
        private set

    private var dirty = 0
    /**
     * Insertion order sets the order in which appliers run; registering an id again replaces its
     * applier but keeps its first place.
     */
    private val appliers = LinkedHashMap<Int, (FilterUniforms) -> Unit>()

    fun registerApplier(id: Int, applier: (FilterUniforms) -> Unit) {
        appliers[id] = applier
    }

    fun markAllDirty() {
        // Sets the bits of every registered id, so the next flush runs every applier.
        dirty = appliers.keys.fold(0) { acc, id -> acc or id }
    }

    fun flushChanges() {
        val changed = dirty
        // Cleared before the appliers run, so a value set inside an applier stays dirty for the
        // next flush.
        dirty = 0
        for ((id, applier) in appliers) {
            // An applier runs when its id shares any bit with the changed mask. With changes 4 and
            // 8 (mask 12), id 4 runs and id 1 does not.
            if (changed and id != 0) applier(this)
        }
    }

    /** A circle without radius or a rectangle without area masks nothing. */
    fun isDegenerate(): Boolean = when (maskMode) {
        1 -> shapePosition[2] <= 0f
        // Mode 2 reads the slots as left, top, right, bottom.
        2 -> shapePosition[2] <= shapePosition[0] || shapePosition[3] <= shapePosition[1]
        else -> false
    }

    fun currentValues(): UniformValues =
        UniformValues(maskMode, imageSize.copyOf(), shapePosition.copyOf(), startAlpha, endAlpha, shapeRotation, flipY)

    override fun setMaskParams(params: UniformValues) {
        setMaskMode(params.maskMode)
        imageSize = params.imageSize.copyOf()
        shapePosition = params.shapePosition.copyOf()
        startAlpha = params.startAlpha
        endAlpha = params.endAlpha
        shapeRotation = params.shapeRotation
        flipY = params.flipY
        // With the bit 1 set by setMaskMode, all six bits are now dirty.
        dirty = dirty or 2 or 4 or 8 or 16 or 32
    }

    override fun setInverted(inverted: Boolean) {
        flipY = inverted
        dirty = dirty or 32
    }

    override fun setMaskMode(mode: Int) {
        maskMode = mode
        dirty = dirty or 1
    }

    override fun setCircle(centerX: Float, centerY: Float, radius: Float) {
        // Slot 3 is zeroed. The mask mode is left unchanged, so it must be set to 1 separately for
        // isDegenerate to treat these values as a circle.
        shapePosition = floatArrayOf(centerX, centerY, radius, 0f)
        dirty = dirty or 4
    }

    override fun setAlphas(startAlpha: Float, endAlpha: Float) {
        this.startAlpha = startAlpha
        this.endAlpha = endAlpha
        dirty = dirty or 8
    }
}
