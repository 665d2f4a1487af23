package unnamed;

public final class SourceObservable3<T> extends svg<kfc<T>> {
    public final l9b<T> source;

    public SourceObservable3(l9b<T> source) {
        this.source = source;
    }

    @Override
    public void N1(dyg<? super kfc<T>> observer) {
        // Each call makes a new s8b around its own observer, so no wrapper is shared between
        // calls.
        source.b(new s8b<>(observer));
    }
}
