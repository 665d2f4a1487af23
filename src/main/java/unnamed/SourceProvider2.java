package unnamed;

public interface SourceProvider2<T> {
    /**
     * Annotated as never returning null.
     */
    @NonNullResult
    yyg<T> source();
}
