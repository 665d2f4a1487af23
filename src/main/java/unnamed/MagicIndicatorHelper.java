/*
 * Sets up a MagicIndicator with a CommonNavigator whose tab adapter is a TabNavigatorBuilder
 * filled from a string-array resource. It also formats colour ints as six-digit hex text. Colours
 * and dp conversions use the application's base context, while the titles and indicator height
 * come from the indicator's own context.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.ArrayRes;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.content.ContextCompat;

import com.ralbenex.codeutils.AppUtils;
import com.ralbenex.commont.R;
import com.ralbenex.commont.widget.magicindicator.MagicIndicator;

import kotlin.jvm.JvmStatic;
import kotlin.text.CharsKt;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 1)
public final class MagicIndicatorHelper {

    @NotNull
    public static final MagicIndicatorHelper INSTANCE = new MagicIndicatorHelper();
    public static final int $stable = 0;

    @JvmStatic
    @NotNull
    public static final TabNavigatorBuilder setupIndicator(@NotNull MagicIndicator indicator, @ArrayRes int strRes, @NotNull TabNavigatorBuilder.Listener listener) {
        Context context = indicator.getContext();
        CommonNavigator navigator = new CommonNavigator(context);
        navigator.setAdjustMode(true);
        // The builder receives the titles, the normal and selected text colours, and a single
        // slider colour. It is bound to the indicator and given the listener before its height,
        // padding and radius are set.
        TabNavigatorBuilder builder = new TabNavigatorBuilder(context.getResources().getStringArray(strRes), ContextCompat.getColor(AppUtils.getApplication().getBaseContext(), R.color.color_picker_magic_indicator_text_color), ContextCompat.getColor(AppUtils.getApplication().getBaseContext(), R.color.color_picker_magic_indicator_sel_text_color), new Integer[]{Integer.valueOf(ContextCompat.getColor(AppUtils.getApplication().getBaseContext(), R.color.color_picker_magic_indicator_slider_color))}).bindIndicator(indicator).setListener(listener).setIndicatorHeight(context.getResources().getDimension(R.dimen.dp_26));
        Context context2 = AppUtils.getApplication().getBaseContext();
        // Padding of 12 dp and radius of 6 dp are converted to pixels.
        TabNavigatorBuilder builder2 = builder.setHorizontalPadding(DensityUtils2.dp2px(context2, 12.0f));
        Context context3 = AppUtils.getApplication().getBaseContext();
        TabNavigatorBuilder builder3 = builder2.setIndicatorRadius(DensityUtils2.dp2px(context3, 6.0f));
        // The navigator gets its adapter before it is attached to the indicator. The returned
        // builder is the same object the navigator uses as its adapter.
        navigator.setAdapter(builder3);
        indicator.setBackgroundResource(R.drawable.bg_magic_indicator);
        indicator.setNavigator(navigator);
        return builder3;
    }

    // Six-digit hex text of the colour's RGB part, without alpha.
    @NotNull
    public final CharSequence colorToHex(int color) {
        String hexString = "000000";
        // Both values are zero in their low 24 bits, so this shortcut gives the same text the
        // general path would.
        if (color == -16777216 || color == 0) {
            return hexString;
        }
        // The mask keeps the low 24 bits, so the value is already non-negative and Math.abs
        // changes nothing. Radix 16 gives lowercase digits without leading zeros.
        String rawHex = Integer.toString(Math.abs(16777215 & color), CharsKt.checkRadix(16));
        String curText = rawHex;
        // Leading zeros are added up to six digits; for example, a low part of 0x00ABCD prints as
        // abcd and becomes 00abcd.
        if (curText.length() < 6) {
            int delta = 6 - curText.length();
            for (int idx = 0; idx < delta; idx++) {
                curText = String.valueOf('0') + curText;
            }
        }
        return curText;
    }
}
