/*
 * Extends CallHandle with accessors for a ByteSink response and a BufferedSource.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public interface SourcedLayer extends CallHandle {

    @NotNull
    public ByteSink getResponse();

    @NotNull
    public BufferedSource getSource();

}
