package unnamed;

public interface BytesLoader {
    /**
     * May return null, so callers must handle a missing result.
     */
    @Nullable2
    byte[] load(@NonNull2 String str);
}
