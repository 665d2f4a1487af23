package unnamed

data class ExportParameter(val format: Int, val maxSize: Int, val frameRate: Int) {
    fun getFileExtension(): String {
        // Only formats 0 to 2 have an extension; others reach ErrorHandler2.fail().
        return when (format) {
            0 -> "mp4"
            1 -> "mov"
            2 -> "gif"
            else -> ErrorHandler2.fail()
        }
    }
}
