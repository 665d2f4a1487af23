package unnamed

import android.graphics.Matrix

/**
 * Sealed class 用于表示平移操作的结果
 */
sealed class TranslationResult {
    /**
     * 成功，返回变换矩阵
     */
    data class Success(val matrix: Matrix) : TranslationResult()
    
    /**
     * 不需要平移
     */
    data object NoTranslationNeeded : TranslationResult()
    
    /**
     * 需要使用缩放策略替代
     */
    data object NeedScaling : TranslationResult()
}
