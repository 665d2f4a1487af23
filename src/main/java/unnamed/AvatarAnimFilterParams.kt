package unnamed

data class AvatarAnimFilterParams(
    var bufferFrameCount: Int,
    var position: Float,
    var angleValue: Float,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match, so a subclass instance never equals this one.
        if (AvatarAnimFilterParams::class.java != other?.javaClass) return false
        other as AvatarAnimFilterParams
        // Each field is compared through `NumberCompare.isEqual` rather than `==`.
        return NumberCompare.isEqual(other.bufferFrameCount, bufferFrameCount) &&
            NumberCompare.isEqual(other.position, position) &&
            NumberCompare.isEqual(other.angleValue, angleValue)
    }

    override fun toString(): String {
        return "FUAvatarAnimFilterParams(nBufferFrames=$bufferFrameCount, pos=$position, angle=$angleValue)"
    }
}
