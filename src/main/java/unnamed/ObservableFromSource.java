package unnamed;

/**
 * Subscribes observers directly to the upstream source.
 *
 * @param <T> the value type
 */
public final class ObservableFromSource<T> extends UpstreamMaybe<T, T> {
    public ObservableFromSource(SingleSource<T> source) {
        super(source);
    }

    @Override
    public void subscribeActual(SingleObserver2<? super T> observer) {
        // Adds no behavior: every signal from source reaches the observer unchanged.
        source.subscribe(observer);
    }
}
