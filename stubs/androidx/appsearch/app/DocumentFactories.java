// Stand-in for androidx.appsearch (AppSearch), which no registry here serves: an in-memory search
// index over documents, kept per database for the life of the process.
package androidx.appsearch.app;

import androidx.appsearch.exceptions.AppSearchException;

/** Finds the factory the app ships for a document class. */
final class DocumentFactories {
    private DocumentFactories() {
    }

    @SuppressWarnings("unchecked")
    static <T> DocumentClassFactory<T> forClass(Class<T> documentClass) throws AppSearchException {
        String pkg = documentClass.getPackage() == null ? "" : documentClass.getPackage().getName() + ".";
        String name = pkg + "$$__AppSearch__" + documentClass.getSimpleName();
        try {
            return (DocumentClassFactory<T>) Class.forName(name, true, documentClass.getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new AppSearchException("No document factory " + name + " for " + documentClass.getName());
        }
    }
}
