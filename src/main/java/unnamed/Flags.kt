package unnamed

class Flags(
    val flag: Boolean,
    val count: Int,
) {
    companion object {
        @JvmField
        val DEFAULT =
            Flags(
                flag = false,
                count = 0,
            )
    }
}
