package unnamed;

/**
 * A CallHandle that also exposes a non-null response sink and buffered source.
 */
public interface SourcedLayer extends CallHandle {

    @NonNull3
    public ByteSink getResponse();

    @NonNull3
    public BufferedSource getSource();

}
