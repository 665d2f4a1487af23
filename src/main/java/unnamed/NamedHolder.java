/*
 * Metadata value holding only a name fixed at construction.
 */
package unnamed;

public final class NamedHolder extends CacheSnapshot.Metadata {

    @NonNull2
    public final String name;

    public NamedHolder(@NonNull2 String name) {
        this.name = name;
    }

    @NonNull2
    public final String getName() {
        return this.name;
    }
}
