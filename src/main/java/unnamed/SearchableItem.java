package unnamed;

import java.text.Collator;
import java.util.Locale;

/**
 * A list entry with the index letter it is filed under (A to Z, or '#' for the rest, as the
 * letter index bar shows them) and the text it is sorted by. Entries sort by letter, '#' last,
 * then by text in Chinese collation order.
 */
public class SearchableItem<T> implements Comparable<SearchableItem<T>> {
    private static final Collator COLLATOR = Collator.getInstance(Locale.SIMPLIFIED_CHINESE);

    public final T data;
    public final String text;
    private final char indexChar;

    public SearchableItem(char indexChar, String text, T data) {
        this.indexChar = indexChar;
        this.text = text;
        this.data = data;
    }

    public char getIndexChar() {
        return indexChar;
    }

    @Override
    public int compareTo(SearchableItem<T> other) {
        if (indexChar != other.indexChar) {
            if (indexChar == '#') return 1;
            if (other.indexChar == '#') return -1;
            return Character.compare(indexChar, other.indexChar);
        }
        return COLLATOR.compare(text, other.text);
    }
}
