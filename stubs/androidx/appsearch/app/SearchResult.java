// Stand-in for androidx.appsearch (AppSearch), which no registry here serves: an in-memory search
// index over documents, kept per database for the life of the process.
package androidx.appsearch.app;

import java.util.Collections;
import java.util.List;

public final class SearchResult {
    private final GenericDocument document;
    private final List<MatchInfo> matchInfos;

    SearchResult(GenericDocument document, List<MatchInfo> matchInfos) {
        this.document = document;
        this.matchInfos = Collections.unmodifiableList(matchInfos);
    }

    public GenericDocument getGenericDocument() {
        return document;
    }

    /** One entry for each property value that a query term matched. */
    public List<MatchInfo> getMatchInfos() {
        return matchInfos;
    }

    /** No schema here is joinable, so this is always empty. */
    public List<SearchResult> getJoinedResults() {
        return Collections.emptyList();
    }

    public static final class MatchInfo {
        private final String propertyPath;

        MatchInfo(String propertyPath) {
            this.propertyPath = propertyPath;
        }

        public String getPropertyPath() {
            return propertyPath;
        }

        @Override
        public String toString() {
            return "MatchInfo{" + propertyPath + "}";
        }
    }
}
