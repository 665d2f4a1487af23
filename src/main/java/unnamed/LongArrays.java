package unnamed;

public final class LongArrays {

    /**
     * Varargs lets callers pass either single values or an existing long array.
     */
    @NonNull
    public static LongArrayBuffer wrapLongArray(@NonNull long... values) {
        return new LongArrayBuffer(values);
    }
}
