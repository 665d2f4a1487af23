/*
 * Builds rounded text drawables for a page in a dark and a light color pair, and attaches a new
 * BalloonBuilder to a page. Every label comes from createLabel, so size, padding, corner radius,
 * alignment and text size are shared and only the two colors differ.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.text.Layout;
import android.util.TypedValue;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

import java.util.Objects;

import kotlin.math.MathKt;

public final class TooltipsKt {
    @NonNullType
    public static final TextDrawable createDarkLabel(@NonNullType BaseBindingPage<?, ?> $receiver, @StringRes int textRes) {
        // Black background at alpha 204 of 255.
        return createLabel($receiver, textRes, Color.argb(204, 0, 0, 0), Color.WHITE);
    }

    @NonNullType
    public static final BalloonBuilder attachBalloon(@NonNullType BaseBindingPage<?, ?> $receiver) {
        // A new builder is made on each call and set as the page's helper, and the same instance
        // is returned for the caller to configure.
        BalloonBuilder balloonBuilder = new BalloonBuilder();
        $receiver.setHelper(balloonBuilder);
        return balloonBuilder;
    }

    @NonNullType
    public static final TextDrawable createLightLabel(@NonNullType BaseBindingPage<?, ?> $receiver, @StringRes int textRes) {
        return createLabel($receiver, textRes, Color.parseColor("#D9F3F3F3"), Color.parseColor("#CC0F172A"));
    }

    @NonNullType
    public static final TextDrawable createLabel(@NonNullType BaseBindingPage<?, ?> $receiver, @StringRes int textRes, @ColorInt int backgroundColor, @ColorInt int textColor) {
        // Each label gets its own PaintDrawable, so the corner radius set here does not affect
        // other labels.
        PaintDrawable background = new PaintDrawable(backgroundColor);
        background.setCornerRadius(DensityUtils.dpToPx($receiver.getContext(), 8.0f));
        // Label width is 80% of the receiver's width, rounded; a 500 px wide page gives 400.
        // Padding is 28 dp horizontally and 16 dp vertically. A null resources object or text
        // throws.
        return new TextDrawable(Objects.requireNonNull($receiver.getContext().getResources()), Objects.requireNonNull(StringResolver2.getText(textRes)), MathKt.roundToInt($receiver.getWidth() * 0.8f), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false, null, 0).setTextColor(textColor).setTextSizeUnit(TypedValue.COMPLEX_UNIT_SP, 14.0f).setPadding(DensityUtils.dpToPx($receiver.getContext(), 28.0f), DensityUtils.dpToPx($receiver.getContext(), 16.0f), DensityUtils.dpToPx($receiver.getContext(), 28.0f), DensityUtils.dpToPx($receiver.getContext(), 16.0f)).setBackground(background);
    }
}
