package unnamed;

import java.util.Locale;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.TemporalAccessor;
import org.threeten.bp.temporal.TemporalAdjuster;

/**
 * Adds a numeric value and localized text to field access and adjustment.
 */
public interface LocaleFormattable extends TemporalAccessor, TemporalAdjuster {

    /**
     * Returns the numeric value.
     */
    int getValue();

    /**
     * Returns the text for the given style and locale.
     */
    String formatForLocale(TextStyle textStyle, Locale locale);

}
