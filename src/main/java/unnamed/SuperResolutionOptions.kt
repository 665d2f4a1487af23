package unnamed

import androidx.annotation.IntRange

/**
 * 超分配置
 * @property upscaleFactor 放大倍数，范围 【1，4】。（若未传，则默认2倍）
 * @property outputFormat 输出的图片格式（支持jpg, png, bmp。）默认为jpg
 * @property outputQuality jpg压缩质量。范围：【30,100】。（若未传，默认为95）
 */
data class SuperResolutionOptions(
    val upscaleFactor: Int = 2,
    /**
     * 输出格式：jpg | png | bmp，默认 jpg
     */
    val outputFormat: String = "jpg",
    /**
     * JPG 压缩质量：30~100
     */
    @IntRange(from = 30, to = 100)
    val outputQuality: Int = 95
) {
    /**
     * 校验当前参数是否合法
     */
    fun validate() {
        // Checks run in order and return after the first failure, so at most one problem is
        // reported per call.
        if (upscaleFactor !in 1..4) {
            ArgumentChecks2.fail("放大倍数必须在 1 到 4 之间")
            return
        }
        if (outputFormat !in listOf("jpg", "png", "bmp")) {
            UnsupportedThrower.fail("不支持的输出格式：", outputFormat)
            return
        }
        // Quality is checked for every format, not only jpg.
        if (outputQuality !in 30..100) {
            ArgumentChecks2.fail("JPG 质量必须在 30 到 100 之间")
        }
    }

}
