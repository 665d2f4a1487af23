// Stand-in for androidx.appsearch (AppSearch), which no registry here serves: an in-memory search
// index over documents, kept per database for the life of the process.
package androidx.appsearch.localstorage;

import android.content.Context;

import androidx.appsearch.app.AppSearchSession;
import androidx.appsearch.app.LocalSearchSession;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class LocalStorage {
    private LocalStorage() {
    }

    public static ListenableFuture<AppSearchSession> createSearchSessionAsync(SearchContext context) {
        return Futures.immediateFuture(LocalSearchSession.open(context.databaseName));
    }

    public static final class SearchContext {
        final String databaseName;

        private SearchContext(String databaseName) {
            this.databaseName = databaseName;
        }

        public static final class Builder {
            private final String databaseName;

            public Builder(Context context, String databaseName) {
                this.databaseName = databaseName;
            }

            public SearchContext build() {
                return new SearchContext(databaseName);
            }
        }
    }
}
