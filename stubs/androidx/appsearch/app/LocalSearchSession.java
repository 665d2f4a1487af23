// Stand-in for androidx.appsearch (AppSearch), which no registry here serves: an in-memory search
// index over documents, kept per database for the life of the process.
package androidx.appsearch.app;

import androidx.appsearch.exceptions.AppSearchException;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A session on one in-memory database. A query is a list of terms separated by spaces; a document
 * matches when every term matches a token of one of its indexed string properties (a prefix of the
 * token for INDEXING_TYPE_PREFIXES). Tokens are the runs of letters and digits, compared without
 * case. The empty query matches every document. Results come by document score, highest first.
 */
public final class LocalSearchSession implements AppSearchSession {
    private static final Map<String, Database> DATABASES = new HashMap<>();

    private static final class Database {
        final Map<String, AppSearchSchema> schemas = new HashMap<>();
        /** Keyed by namespace and id, in insertion order. */
        final Map<String, GenericDocument> documents = new LinkedHashMap<>();
    }

    private final Database db;
    private boolean closed;

    private LocalSearchSession(Database db) {
        this.db = db;
    }

    /** Opens a session on the named database, creating it empty on first use. */
    public static LocalSearchSession open(String databaseName) {
        synchronized (DATABASES) {
            Database db = DATABASES.get(databaseName);
            if (db == null) {
                db = new Database();
                DATABASES.put(databaseName, db);
            }
            return new LocalSearchSession(db);
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("AppSearchSession has already been closed");
        }
    }

    @Override
    public ListenableFuture<Void> setSchemaAsync(SetSchemaRequest request) {
        checkOpen();
        synchronized (db) {
            for (AppSearchSchema schema : request.getSchemas()) {
                db.schemas.put(schema.getSchemaType(), schema);
            }
        }
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Void> putAsync(PutDocumentsRequest request) {
        checkOpen();
        synchronized (db) {
            for (GenericDocument d : request.getGenericDocuments()) {
                if (!db.schemas.containsKey(d.getSchemaType())) {
                    return Futures.immediateFailedFuture(
                            new AppSearchException("Schema type " + d.getSchemaType() + " is not set"));
                }
            }
            for (GenericDocument d : request.getGenericDocuments()) {
                db.documents.put(key(d), d);
            }
        }
        return Futures.immediateFuture(null);
    }

    @Override
    public SearchResults search(String queryExpression, SearchSpec searchSpec) {
        checkOpen();
        List<SearchResult> results = new ArrayList<>();
        synchronized (db) {
            for (GenericDocument d : db.documents.values()) {
                List<SearchResult.MatchInfo> matches = match(d, queryExpression, searchSpec);
                if (matches != null) {
                    results.add(new SearchResult(d, matches));
                }
            }
        }
        results.sort((a, b) -> Integer.compare(b.getGenericDocument().getScore(), a.getGenericDocument().getScore()));
        return new SearchResults(results);
    }

    @Override
    public ListenableFuture<Void> removeAsync(String queryExpression, SearchSpec searchSpec) {
        checkOpen();
        synchronized (db) {
            Iterator<GenericDocument> it = db.documents.values().iterator();
            while (it.hasNext()) {
                if (match(it.next(), queryExpression, searchSpec) != null) {
                    it.remove();
                }
            }
        }
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<StorageInfo> getStorageInfoAsync() {
        checkOpen();
        synchronized (db) {
            long size = 0;
            Set<String> namespaces = new HashSet<>();
            for (GenericDocument d : db.documents.values()) {
                namespaces.add(d.getNamespace());
                size += d.getNamespace().length() + d.getId().length();
                for (Object v : d.properties.values()) {
                    if (v instanceof String[]) {
                        for (String s : (String[]) v) {
                            size += s.getBytes(StandardCharsets.UTF_8).length;
                        }
                    } else if (v instanceof long[]) {
                        size += 8L * ((long[]) v).length;
                    } else if (v instanceof boolean[]) {
                        size += ((boolean[]) v).length;
                    }
                }
            }
            return Futures.immediateFuture(new StorageInfo(size, db.documents.size(), namespaces.size()));
        }
    }

    /** Everything is already in memory, so there is nothing to write. */
    @Override
    public ListenableFuture<Void> requestFlushAsync() {
        checkOpen();
        return Futures.immediateFuture(null);
    }

    @Override
    public void close() {
        closed = true;
    }

    private static String key(GenericDocument d) {
        return d.getNamespace() + "\u0000" + d.getId();
    }

    /** The matches of [query] in [d], or null when [d] does not match. */
    private List<SearchResult.MatchInfo> match(GenericDocument d, String query, SearchSpec spec) {
        if (!spec.getFilterNamespaces().isEmpty() && !spec.getFilterNamespaces().contains(d.getNamespace())) {
            return null;
        }
        List<SearchResult.MatchInfo> matches = new ArrayList<>();
        String trimmed = query.trim();
        if (trimmed.isEmpty()) {
            return matches;
        }
        AppSearchSchema schema = db.schemas.get(d.getSchemaType());
        for (String term : trimmed.toLowerCase(Locale.ROOT).split("\\s+")) {
            boolean found = false;
            for (AppSearchSchema.PropertyConfig p : schema == null ? new ArrayList<AppSearchSchema.PropertyConfig>() : schema.getProperties()) {
                if (!(p instanceof AppSearchSchema.StringPropertyConfig)) {
                    continue;
                }
                AppSearchSchema.StringPropertyConfig sp = (AppSearchSchema.StringPropertyConfig) p;
                if (sp.indexingType == AppSearchSchema.StringPropertyConfig.INDEXING_TYPE_NONE) {
                    continue;
                }
                String[] values = d.getPropertyStringArray(sp.getName());
                if (values == null) {
                    continue;
                }
                for (String value : values) {
                    if (matchesValue(value, term, sp)) {
                        matches.add(new SearchResult.MatchInfo(sp.getName()));
                        found = true;
                    }
                }
            }
            if (!found) {
                return null;
            }
        }
        return matches;
    }

    private static boolean matchesValue(String value, String term, AppSearchSchema.StringPropertyConfig sp) {
        boolean prefix = sp.indexingType == AppSearchSchema.StringPropertyConfig.INDEXING_TYPE_PREFIXES;
        String lower = value.toLowerCase(Locale.ROOT);
        if (sp.tokenizerType == AppSearchSchema.StringPropertyConfig.TOKENIZER_TYPE_NONE) {
            return prefix ? lower.startsWith(term) : lower.equals(term);
        }
        for (String token : lower.split("[^\\p{L}\\p{N}]+")) {
            if (!token.isEmpty() && (prefix ? token.startsWith(term) : token.equals(term))) {
                return true;
            }
        }
        return false;
    }
}
