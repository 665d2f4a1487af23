package unnamed;

public final class EmptySource extends FlowableSource<Object> {
    /**
     * Shared instance; the class holds no per-instance state, so one copy serves all.
     */
    public static final FlowableSource<Object> EMPTY = new EmptySource();

    // Hands out the subscription but never signals items or completion.
    @Override
    public void W6(m5i<? super Object> s) {
        s.onSubscribe(lt5.INSTANCE);
    }
}
