/*
 * A NamedNode that also supplies an android.graphics.Path.
 */
package unnamed;

import android.graphics.Path;

public interface PathShape extends NamedNode {
    public abstract Path getPath();
}
