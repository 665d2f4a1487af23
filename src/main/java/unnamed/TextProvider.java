/*
 * Abstract source of display texts and text-to-value entries for calendar fields, with a single
 * process-wide instance held in PROVIDER. setProvider installs a provider only while none is set,
 * and otherwise calls StateChecks2.fail. getInstance goes through DefaultHolder, whose class
 * initialization installs a DefaultTextProvider only if nothing is set yet. The instance is fixed
 * on the first getInstance call, so a setProvider call after it fails.
 */
package unnamed;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public abstract class TextProvider {
    public static final AtomicReference<TextProvider> PROVIDER = new AtomicReference();

    public static AtomicReference getProviderRef() {
        return PROVIDER;
    }

    public abstract String getText(CalendarField field, long value, TextStyle2 style, Locale locale);

    public abstract Iterator<Map.Entry<String, Long>> getTextEntries(CalendarField field, TextStyle2 style,
                                                                     Locale locale);

    public static TextProvider getInstance() {
        return DefaultHolder.DEFAULT;
    }

    public static void setProvider(TextProvider provider) {
        // Succeeds only once; a default installed by DefaultHolder also counts as already set.
        if (!PROVIDER.compareAndSet(null, provider)) {
            StateChecks2.fail("Provider was already set, possibly with a default during initialization");
        }

    }

    public static class DefaultHolder {
        /**
         * Initialized on first access to DefaultHolder, which is the first getInstance call.
         */
        public static final TextProvider DEFAULT = createDefault();

        public static TextProvider createDefault() {
            // Keeps any provider set earlier and returns whichever one ends up installed.
            PROVIDER.compareAndSet(null, new DefaultTextProvider());
            TextProvider provider = (TextProvider)PROVIDER.get();
            return provider;
        }
    }
}
