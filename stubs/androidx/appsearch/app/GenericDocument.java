// Stand-in for androidx.appsearch (AppSearch), which no registry here serves: an in-memory search
// index over documents, kept per database for the life of the process.
package androidx.appsearch.app;

import androidx.appsearch.exceptions.AppSearchException;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a document's namespace, id, schema type, score and its properties as arrays keyed by name;
 * the Builder copies each array and the map on build, and the getters give back the first element
 * or a copy of the array.
 */
public class GenericDocument {
    private final String namespace;
    private final String id;
    private final String schemaType;
    private final int score;
    final Map<String, Object> properties;

    GenericDocument(String namespace, String id, String schemaType, int score, Map<String, Object> properties) {
        this.namespace = namespace;
        this.id = id;
        this.schemaType = schemaType;
        this.score = score;
        this.properties = properties;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getId() {
        return id;
    }

    public String getSchemaType() {
        return schemaType;
    }

    public int getScore() {
        return score;
    }

    /** The stored strings, or null when the property is unset or not a string. */
    public String[] getPropertyStringArray(String path) {
        Object v = properties.get(path);
        return v instanceof String[] ? ((String[]) v).clone() : null;
    }

    /** The first stored boolean; false when unset. */
    public boolean getPropertyBoolean(String path) {
        Object v = properties.get(path);
        return v instanceof boolean[] && ((boolean[]) v).length > 0 && ((boolean[]) v)[0];
    }

    /** The first stored long; 0 when unset. */
    public long getPropertyLong(String path) {
        Object v = properties.get(path);
        return v instanceof long[] && ((long[]) v).length > 0 ? ((long[]) v)[0] : 0L;
    }

    public <T> T toDocumentClass(Class<T> documentClass) throws AppSearchException {
        return DocumentFactories.forClass(documentClass).fromGenericDocument(this, new DocumentClassMappingContext());
    }

    @Override
    public String toString() {
        // Lists only the property names, unlike AppSearch, whose toString also prints the values.
        return "GenericDocument{namespace=" + namespace + ", id=" + id + ", schemaType=" + schemaType
                + ", score=" + score + ", properties=" + properties.keySet() + "}";
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static class Builder<BuilderType extends Builder> {
        private final String namespace;
        private final String id;
        private final String schemaType;
        private int score;
        private final Map<String, Object> properties = new HashMap<>();

        public Builder(String namespace, String id, String schemaType) {
            this.namespace = namespace;
            this.id = id;
            this.schemaType = schemaType;
        }

        public BuilderType setScore(int score) {
            this.score = score;
            return (BuilderType) this;
        }

        public BuilderType setPropertyString(String name, String... values) {
            properties.put(name, values.clone());
            return (BuilderType) this;
        }

        public BuilderType setPropertyBoolean(String name, boolean... values) {
            properties.put(name, values.clone());
            return (BuilderType) this;
        }

        public BuilderType setPropertyLong(String name, long... values) {
            properties.put(name, values.clone());
            return (BuilderType) this;
        }

        public GenericDocument build() {
            return new GenericDocument(namespace, id, schemaType, score, new HashMap<>(properties));
        }
    }
}
