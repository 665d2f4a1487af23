/*
 * Names three archive kinds by file extension. toString returns the extension, and tempName puts
 * ".temp" in front of it, so ZIP gives ".temp.zip".
 */
package unnamed;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public enum ArchiveFormat {

    JSON(".json"), ZIP(".zip"), GZIP(".gz");

    public final String extension;

    ArchiveFormat(String extension) {
        this.extension = extension;
    }

    /**
     * Builds a new array on each call, so callers may change it.
     */
    public static ArchiveFormat[] all() {
        return new ArchiveFormat[]{JSON, ZIP, GZIP};
    }

    public String tempName() {
        return ".temp" + extension;
    }

    @Override
    public String toString() {
        return extension;
    }


}
