package unnamed;

/**
 * A closed range of character indices, [start, end], the base of {@link NamedRange} (a token found in a
 * word). Written from NamedRange's use: it is built from its two ends, gives its start (as
 * {@link Named} asks) and prints as "start:end".
 */
public class IntRange2 {
    private final int start;
    private final int end;

    public IntRange2(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    @Override
    public String toString() {
        return start + ":" + end;
    }
}
