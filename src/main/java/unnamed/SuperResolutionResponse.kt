/*
 * Holds a super-resolution API response, whose image link comes from its data.
 */
package unnamed

/**
 * 超分API响应数据模型
 */
data class SuperResolutionResponse(
    val requestId: String? = null,
    val data: SuperResolutionData? = null,
    val code: String? = null,
    val message: String? = null,
) {

    /**
     * 获取图片链接，http 替换为 https
     */
    fun getImageUrl(): String? {
        return data?.url
            ?.takeIf { it.isNotBlank() }
            ?.replaceFirst("http://", "https://", ignoreCase = true)
    }
}
