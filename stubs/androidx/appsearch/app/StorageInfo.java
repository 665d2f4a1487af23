// Stand-in for androidx.appsearch (AppSearch), which no registry here serves: an in-memory search
// index over documents, kept per database for the life of the process.
package androidx.appsearch.app;

public final class StorageInfo {
    private final long sizeBytes;
    private final int aliveDocumentsCount;
    private final int aliveNamespacesCount;

    StorageInfo(long sizeBytes, int aliveDocumentsCount, int aliveNamespacesCount) {
        this.sizeBytes = sizeBytes;
        this.aliveDocumentsCount = aliveDocumentsCount;
        this.aliveNamespacesCount = aliveNamespacesCount;
    }

    /** Estimated memory held by the stored values. */
    public long getSizeBytes() {
        return sizeBytes;
    }

    public int getAliveDocumentsCount() {
        return aliveDocumentsCount;
    }

    public int getAliveNamespacesCount() {
        return aliveNamespacesCount;
    }
}
