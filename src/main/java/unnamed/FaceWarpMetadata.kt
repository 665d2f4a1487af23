/*
 * Data holder for a face-warp package header: format version, optional source file name and
 * generation time, and the list of warp effects.
 */
package unnamed

data class FaceWarpMetadata(
    /** 数据包格式版本。 */
    val formatVersion: Int,
    /** 来源数据包文件名；可能为 null。 */
    val packageFileName: String?,
    /** 数据包生成时间；可能为 null。 */
    val generatedAt: String?,
    val effects: List<WarpEffect>,
) {
    /**
     * The output is labelled FaceWarpPackageMetadata rather than the class name.
     */
    override fun toString(): String =
        "FaceWarpPackageMetadata(formatVersion=" + formatVersion +
                ", packageFileName=" + packageFileName +
                ", generatedAt=" + generatedAt +
                ", effects=" + effects + ")"
}
