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
        // The float fields are compared within a tolerance through `ArrayUtil.floatEquals` rather than `==`.
        return other.bufferFrameCount == bufferFrameCount &&
            ArrayUtil.floatEquals(other.position, position) &&
            ArrayUtil.floatEquals(other.angleValue, angleValue)
    }

    override fun hashCode(): Int {
        // The float fields are left out, since equals compares them within a tolerance.
        return bufferFrameCount
    }

    override fun toString(): String {
        return "FUAvatarAnimFilterParams(nBufferFrames=$bufferFrameCount, pos=$position, angle=$angleValue)"
    }
}
