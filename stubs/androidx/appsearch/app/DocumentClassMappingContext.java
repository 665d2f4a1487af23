// Stand-in for androidx.appsearch (AppSearch), which no registry here serves: an in-memory search
// index over documents, kept per database for the life of the process.
package androidx.appsearch.app;

/** Passed to DocumentClassFactory.fromGenericDocument; this index keeps nothing in it. */
public final class DocumentClassMappingContext {
}
