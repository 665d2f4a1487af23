package unnamed

import android.graphics.Bitmap

/**
 * ObjectSelector配置类
 * 包含输入提供者、默认缩放值和回调函数
 */
data class ObjectSelectorConfig(
    /**
     * 获取输入图片
     */
    val inputProvider: (() -> Bitmap)? = null,
    /**
     * 默认缩放比例
     */
    val defaultScaleProvider: () -> Float,
    /**
     * 回调函数集合
     */
    val callbacks: ObjectSelectorCallbacks,
)
