/*
 * Builds a formatter for a date style, a time style or both by asking java.text.DateFormat for the
 * locale's formatter, taking its pattern from SimpleDateFormat and passing that pattern to
 * FormatterBuilder. Results go into one shared concurrent map keyed by zone, locale and styles. A
 * style pair whose DateFormat is not a SimpleDateFormat is stored as an empty string, so later
 * calls fail at once without asking DateFormat again.
 */
package unnamed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Converts {@link java.text.DateFormat} styles to formatters, caching the results.
 */
public final class DateFormatConverter extends StyleFormatterProvider {

  /**
   * Shared by every instance; values are either an mh4 formatter or the empty-string marker for a
   * failed conversion.
   */
  public static final ConcurrentMap<String, Object> formatterCache = new ConcurrentHashMap<>(16, 0.75f, 2);

    @Override
    public Locale[] getAvailableLocales() {
      return DateFormat.getAvailableLocales();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public mh4 getFormatter(DateTimeStyle dateStyle,
      DateTimeStyle timeStyle, ZoneIdType timeZone, Locale locale) {
    if (dateStyle == null && timeStyle == null) {
      Preconditions3.fail("Date and Time style must not both be null");
      return null;
    }

    // The key joins zone id, locale and both styles, so a missing style appears as "null" in it
    // and date-only, time-only and combined requests never share an entry.
    String key = timeZone.getId() + "|" + locale.toString() + "|" + dateStyle + timeStyle;
    Object cachedValue = formatterCache.get(key);
    if (cachedValue != null) {
      // An empty string marks an earlier failed conversion for this key.
      if (!cachedValue.equals("")) {
        return (mh4) cachedValue;
      }

      Preconditions3.fail("Unable to convert DateFormat to DateTimeFormatter");
      return null;
    }

    // Both styles give a date-time instance, only dateStyle a date instance, and otherwise
    // (timeStyle alone) a time instance.
    DateFormat dateFormat = dateStyle != null
            ? timeStyle != null
            ? DateFormat.getDateTimeInstance(styleOrdinal(dateStyle), styleOrdinal(timeStyle), locale)
            : DateFormat.getDateInstance(styleOrdinal(dateStyle), locale)
            : DateFormat.getTimeInstance(styleOrdinal(timeStyle), locale);
    // Only SimpleDateFormat exposes a pattern; the marker is stored before failing so the lookup
    // is not repeated.
    if (!(dateFormat instanceof SimpleDateFormat)) {
      formatterCache.putIfAbsent(key, "");

      Preconditions3.fail("Unable to convert DateFormat to DateTimeFormatter");
      return null;
    }

    String pattern = ((SimpleDateFormat) dateFormat).toPattern();
    mh4 formatter = new FormatterBuilder().appendPattern(pattern).toFormatter(locale);

    // If another thread stored an entry first, putIfAbsent keeps that entry, but this call still
    // returns the formatter it built.
    formatterCache.putIfAbsent(key, formatter);
    return formatter;
  }

    /**
     * The enum ordinal is passed straight to DateFormat as a style constant, so the enum's order
     * must match DateFormat.FULL (0), LONG (1), MEDIUM (2) and SHORT (3).
     */
    public final int styleOrdinal(DateTimeStyle t) {
      return t.ordinal();
  }
}
