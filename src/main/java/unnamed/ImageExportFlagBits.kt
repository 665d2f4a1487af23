package unnamed

// The Kotlin form of BitFlags.java (which Kotlin callers cannot use as extensions): the four bits of an
// ImageExportFlag, read as hasFlagN and set or cleared by applyFlagN.

private fun ImageExportFlag.with(mask: Int, enable: Boolean): ImageExportFlag =
    ImageExportFlag(if (enable) flag or mask else flag and mask.inv())

fun ImageExportFlag.applyFlag1(enable: Boolean): ImageExportFlag = with(ImageExportFlag.Flag1, enable)

fun ImageExportFlag.applyFlag2(enable: Boolean): ImageExportFlag = with(ImageExportFlag.Flag2, enable)

fun ImageExportFlag.applyFlag4(enable: Boolean): ImageExportFlag = with(ImageExportFlag.Flag4, enable)

fun ImageExportFlag.applyFlag8(enable: Boolean): ImageExportFlag = with(ImageExportFlag.Flag8, enable)

val ImageExportFlag.hasFlag1: Boolean get() = flag and ImageExportFlag.Flag1 != 0

val ImageExportFlag.hasFlag2: Boolean get() = flag and ImageExportFlag.Flag2 != 0

val ImageExportFlag.hasFlag4: Boolean get() = flag and ImageExportFlag.Flag4 != 0

val ImageExportFlag.hasFlag8: Boolean get() = flag and ImageExportFlag.Flag8 != 0
