// Stand-in for androidx.appsearch (AppSearch), which no registry here serves: an in-memory search
// index over documents, kept per database for the life of the process.
package androidx.appsearch.app;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SearchSpec {
    /** Results per page. */
    static final int PAGE_SIZE = 10;

    private final List<String> filterNamespaces;

    private SearchSpec(List<String> filterNamespaces) {
        this.filterNamespaces = Collections.unmodifiableList(filterNamespaces);
    }

    /** Empty when every namespace may match. */
    public List<String> getFilterNamespaces() {
        return filterNamespaces;
    }

    public static final class Builder {
        private final List<String> namespaces = new ArrayList<>();

        public Builder addFilterNamespaces(String... namespaces) {
            Collections.addAll(this.namespaces, namespaces);
            return this;
        }

        public SearchSpec build() {
            return new SearchSpec(new ArrayList<>(namespaces));
        }
    }
}
