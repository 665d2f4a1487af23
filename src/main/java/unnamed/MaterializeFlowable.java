package unnamed;

/**
 * Each downstream observer gets its own MaterializeObserver subscribed to the source.
 */
public final class MaterializeFlowable<T> extends BaseSingle<Notification2<T>> {
    public final Observable2 source;

    public MaterializeFlowable(Observable2 source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(SingleObserver<? super Notification2<T>> observer) {
        this.source.subscribe(new MaterializeObserver<>(observer));
    }
}
