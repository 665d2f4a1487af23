// Stand-in for androidx.appsearch (AppSearch), which no registry here serves: an in-memory search
// index over documents, kept per database for the life of the process.
package androidx.appsearch.app;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.Closeable;

public interface AppSearchSession extends Closeable {
    ListenableFuture<Void> setSchemaAsync(SetSchemaRequest request);

    ListenableFuture<Void> putAsync(PutDocumentsRequest request);

    SearchResults search(String queryExpression, SearchSpec searchSpec);

    ListenableFuture<Void> removeAsync(String queryExpression, SearchSpec searchSpec);

    ListenableFuture<StorageInfo> getStorageInfoAsync();

    ListenableFuture<Void> requestFlushAsync();

    @Override
    void close();
}
