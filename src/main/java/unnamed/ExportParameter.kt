package unnamed

data class ExportParameter(val format: Int, val maxSize: Int, val frameRate: Int) {
    fun getFileExtension(): String {
        // Only formats 0 to 2 have an extension; others reach Preconditions.fail().
        return when (format) {
            0 -> "mp4"
            1 -> "mov"
            2 -> "gif"
            else -> Preconditions.fail("no file extension for format $format")
        }
    }
}
