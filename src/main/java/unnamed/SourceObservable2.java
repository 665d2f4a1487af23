package unnamed;

public final class SourceObservable2<T> extends Observable3<T> {
    public final ObservableSource<T> source;

    public SourceObservable2(ObservableSource<T> source) {
        this.source = source;
    }

    /**
     * Passes the observer straight to source without wrapping it.
     */
    @Override
    public void subscribeActual(Observer2<? super T> observer) {
        this.source.subscribe(observer);
    }
}
