package unnamed;

import java.util.Locale;

/**
 * Adds a numeric value and localized text to field access and adjustment.
 */
public interface LocaleFormattable extends DateFieldAccessor, DateAdjuster {

    /**
     * Returns the numeric value.
     */
    int getValue();

    /**
     * Returns the text for the given style and locale.
     */
    String formatForLocale(TextStyle2 textStyle, Locale locale);

}
