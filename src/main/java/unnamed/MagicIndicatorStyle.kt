/*
 * Bundles the text styles, colors, spacing, border, dividing-line size and shape for an indicator
 * into one immutable value, with a shared default held in the companion. DEFAULT is built through
 * create, and create's parameter defaults read back from getDefault(), so a caller overrides only
 * the fields it passes. transformStyles derives both text styles from the default ones through
 * functions instead of replacing them outright.
 */
package unnamed

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Stable
data class MagicIndicatorStyle(
    val indicatorStyle: TextStyle,
    val selectIndicatorStyle: TextStyle,
    val color: Color,
    val indicatorSpacing: Dp,
    val indicatorColor: Color,
    val indicatorBorder: BorderStroke,
    val dividingLineHeight: CornerSize,
    val dividingLineColor: Color,
    val shape: Shape
) {
    companion object {
        /**
         * Every argument is passed explicitly here because create's parameter defaults call
         * getDefault(), which reads this field; an omitted argument would read DEFAULT before it
         * is assigned. CornerSize(50) is a percentage, half of the measured dimension.
         */
        @Stable
        private val DEFAULT: MagicIndicatorStyle = create(
            indicatorStyle = TextStyle(
                color = TelsaTecColors.instance.textColor,
                fontSize = 13.sp,
            ),
            selectIndicatorStyle = TextStyle(
                fontSize = 13.sp,
                color = TelsaTecColors.instance.primaryColor,
            ),
            color = Color(0xFFF8F8F8),
            indicatorSpacing = 1.dp,
            indicatorColor = Color.White,
            indicatorBorder = BorderStroke(1.dp, Color(0x33000000)),
            dividingLineHeight = CornerSize(50),
            dividingLineColor = Color(0xFFCCCCCC),
            shape = RoundedCornerShape(8.dp)
        )

        /**
         * Because the function is inline, each omitted argument is evaluated at the call site
         * through its own getDefault() call. For example, create(color = Color.Red) returns the
         * default style with only color replaced.
         */
        inline fun create(
            indicatorStyle: TextStyle = getDefault().indicatorStyle,
            selectIndicatorStyle: TextStyle = getDefault().selectIndicatorStyle,
            color: Color = getDefault().color,
            indicatorSpacing: Dp = getDefault().indicatorSpacing,
            indicatorColor: Color = getDefault().indicatorColor,
            indicatorBorder: BorderStroke = getDefault().indicatorBorder,
            dividingLineHeight: CornerSize = getDefault().dividingLineHeight,
            dividingLineColor: Color = getDefault().dividingLineColor,
            shape: Shape = getDefault().shape
        ): MagicIndicatorStyle {
            return MagicIndicatorStyle(
                indicatorStyle,
                selectIndicatorStyle,
                color,
                indicatorSpacing,
                indicatorColor,
                indicatorBorder,
                dividingLineHeight,
                dividingLineColor,
                shape
            )
        }

        /**
         * Each update function receives the matching default text style, and its result becomes
         * the new style. For example, updateStyle = { it.copy(fontSize = 15.sp) } keeps the
         * default text color but changes the size. The identity lambdas leave both styles
         * unchanged.
         */
        fun transformStyles(
            updateStyle :(TextStyle)->TextStyle = { it },
            updateSelectStyle: (TextStyle) -> TextStyle = { it },
            color: Color = getDefault().color,
            indicatorSpacing: Dp = getDefault().indicatorSpacing,
            indicatorColor: Color = getDefault().indicatorColor,
            indicatorBorder: BorderStroke = getDefault().indicatorBorder,
            dividingLineHeight: CornerSize = getDefault().dividingLineHeight,
            dividingLineColor: Color = getDefault().dividingLineColor,
            shape: Shape = getDefault().shape
        ): MagicIndicatorStyle {
            return create(
                updateStyle(getDefault().indicatorStyle),
                updateSelectStyle(getDefault().selectIndicatorStyle),
                color,
                indicatorSpacing,
                indicatorColor,
                indicatorBorder,
                dividingLineHeight,
                dividingLineColor,
                shape
            )
        }

        /**
         * Returns the same shared instance on every call; variants come from create,
         * transformStyles or copy.
         */
        @Stable
        fun getDefault(): MagicIndicatorStyle = DEFAULT
    }
}
