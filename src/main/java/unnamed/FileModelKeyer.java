package unnamed;

/**
 * Key transformer
 */
public final class FileModelKeyer implements Keyer<FileModel> {
    @NonNull2
    @Override
    public String format(@NonNull2 FileModel data, @NonNull2 Options options) {
        // Options are ignored and the key is the model's toString, so models with equal strings
        // share one key.
        return data.toString();
    }
}
