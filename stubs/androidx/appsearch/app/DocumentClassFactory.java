// Stand-in for androidx.appsearch (AppSearch), which no registry here serves: an in-memory search
// index over documents, kept per database for the life of the process.
package androidx.appsearch.app;

import androidx.appsearch.exceptions.AppSearchException;

import java.util.List;

/** Converts a document class to and from GenericDocument; the app ships one for each class. */
public interface DocumentClassFactory<T> {
    String getSchemaName();

    AppSearchSchema getSchema() throws AppSearchException;

    GenericDocument toGenericDocument(T document) throws AppSearchException;

    T fromGenericDocument(GenericDocument genericDoc, DocumentClassMappingContext mappingContext)
            throws AppSearchException;

    List<Class<?>> getDependencyDocumentClasses() throws AppSearchException;
}
