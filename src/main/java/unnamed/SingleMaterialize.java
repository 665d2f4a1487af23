package unnamed;

public final class SingleMaterialize<T> extends BaseSingle<Notification2<T>> {

    public final BaseSingle<T> source;

    public SingleMaterialize(BaseSingle<T> source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(SingleObserver<? super Notification2<T>> observer) {
        // The observer is wrapped in MaterializeObserver, which receives the source's signals.
        source.subscribe(new MaterializeObserver<>(observer));
    }
}
