package unnamed;

import android.icu.text.AlphabeticIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Files each country under the letter of its name: the pinyin initial for a Chinese name, the first
 * letter for a Latin one, '#' for anything else.
 */
public final class ContactParser {
    private ContactParser() {
    }

    public static List<SearchableItem<CountryCode>> parse(List<CountryCode> codes) {
        AlphabeticIndex.ImmutableIndex<CountryCode> index = new AlphabeticIndex<CountryCode>(Locale.SIMPLIFIED_CHINESE)
                .addLabels(Locale.ENGLISH)
                .buildImmutableIndex();
        List<SearchableItem<CountryCode>> result = new ArrayList<>();
        for (CountryCode code : codes) {
            String name = code.name == null ? "" : code.name;
            String label = index.getBucket(index.getBucketIndex(name)).getLabel();
            char letter = label.length() == 1 ? Character.toUpperCase(label.charAt(0)) : '#';
            if (letter < 'A' || letter > 'Z') {
                letter = '#';
            }
            result.add(new SearchableItem<>(letter, name, code));
        }
        return result;
    }
}
