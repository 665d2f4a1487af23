// Stand-in for androidx.appsearch (AppSearch), which no registry here serves: an in-memory search
// index over documents, kept per database for the life of the process.
package androidx.appsearch.app;

import androidx.appsearch.exceptions.AppSearchException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SetSchemaRequest {
    private final List<AppSearchSchema> schemas;

    private SetSchemaRequest(List<AppSearchSchema> schemas) {
        this.schemas = Collections.unmodifiableList(schemas);
    }

    public List<AppSearchSchema> getSchemas() {
        return schemas;
    }

    public static final class Builder {
        private final List<AppSearchSchema> schemas = new ArrayList<>();

        /** Adds the schema of each class, read from the factory the app ships for it. */
        public Builder addDocumentClasses(Class<?>... documentClasses) throws AppSearchException {
            for (Class<?> c : documentClasses) {
                schemas.add(DocumentFactories.forClass(c).getSchema());
            }
            return this;
        }

        public SetSchemaRequest build() {
            return new SetSchemaRequest(new ArrayList<>(schemas));
        }
    }
}
