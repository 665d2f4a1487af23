package unnamed;

public interface Factory<T> {
    /**
     * Builds a T from frame info typed to the same T.
     */
    T create(FrameInfo<T> info);
}
