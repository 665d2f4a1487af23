package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

import com.ralbenex.fu.R

/**
 * EffectDataLayout 中使用的可组合 lambda 单例
 */
object EffectDataLayoutSingletons {
    
    /**
     * 无人脸图标
     */
    val noFaceIconLambda: @Composable BoxScope.() -> Unit = {
        Image(
            painter = painterResource(id = R.drawable.ic_no_face_filter),
            contentDescription = null,
            modifier = Modifier.fillMaxSize()
        )
    }
}
