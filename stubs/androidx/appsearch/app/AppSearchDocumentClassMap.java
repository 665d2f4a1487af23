// Stand-in for androidx.appsearch (AppSearch), which no registry here serves: an in-memory search
// index over documents, kept per database for the life of the process.
package androidx.appsearch.app;

import java.util.List;
import java.util.Map;

/** Schema name to the names of the document classes stored under it. */
public abstract class AppSearchDocumentClassMap {
    public abstract Map<String, List<String>> getMap();
}
