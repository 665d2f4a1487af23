/*
 * Builds a fully opaque Compose Color from three independent 0–255 channels, using a new Random on
 * each call.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import java.util.Random

/**
 * 生成随机的不透明颜色
 */
object RandomColor {

    fun randomColor(): Color {
        val random = Random()
        return Color(
            red = random.nextInt(256),
            green = random.nextInt(256),
            blue = random.nextInt(256)
        )
    }

}
