package com.ralbenex.imgproc

/**
 * Effect 域异常统一类型
 *
 * @param code 错误码
 * @param message 技术描述
 * @param cause 原始异常
 */
class ImgProcEffectException(
    val code: Int,
    message: String?,
    cause: Throwable? = null,
) : RuntimeException(message, cause) {
    /**
     * Only the code and message are printed; the cause is left out.
     */
    override fun toString(): String =
        "ImgProcEffectException(code=$code,message=$message)"
}
