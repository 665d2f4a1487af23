// Stand-in for androidx.appsearch (AppSearch), which no registry here serves: an in-memory search
// index over documents, kept per database for the life of the process.
package androidx.appsearch.app;

import androidx.appsearch.exceptions.AppSearchException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class PutDocumentsRequest {
    private final List<GenericDocument> documents;

    private PutDocumentsRequest(List<GenericDocument> documents) {
        this.documents = Collections.unmodifiableList(documents);
    }

    public List<GenericDocument> getGenericDocuments() {
        return documents;
    }

    public static final class Builder {
        private final List<GenericDocument> documents = new ArrayList<>();

        /** Takes GenericDocuments as they are and converts documents of a document class. */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public Builder addDocuments(Collection<?> documents) throws AppSearchException {
            for (Object d : documents) {
                if (d instanceof GenericDocument) {
                    this.documents.add((GenericDocument) d);
                } else {
                    DocumentClassFactory factory = DocumentFactories.forClass(d.getClass());
                    this.documents.add(factory.toGenericDocument(d));
                }
            }
            return this;
        }

        public PutDocumentsRequest build() {
            return new PutDocumentsRequest(new ArrayList<>(documents));
        }
    }
}
