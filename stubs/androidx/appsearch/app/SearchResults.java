// Stand-in for androidx.appsearch (AppSearch), which no registry here serves: an in-memory search
// index over documents, kept per database for the life of the process.
package androidx.appsearch.app;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Pages over the results of one query; an empty page means there are no more. */
public final class SearchResults implements Closeable {
    private final List<SearchResult> results;
    private int next;
    private boolean closed;

    SearchResults(List<SearchResult> results) {
        this.results = results;
    }

    public ListenableFuture<List<SearchResult>> getNextPageAsync() {
        if (closed) {
            return Futures.immediateFailedFuture(new IllegalStateException("SearchResults has already been closed"));
        }
        int end = Math.min(results.size(), next + SearchSpec.PAGE_SIZE);
        List<SearchResult> page = new ArrayList<>(results.subList(next, end));
        next = end;
        return Futures.immediateFuture(Collections.unmodifiableList(page));
    }

    @Override
    public void close() {
        closed = true;
    }
}
