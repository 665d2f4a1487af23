// Stand-in for androidx.appsearch (AppSearch), which no registry here serves: an in-memory search
// index over documents, kept per database for the life of the process.
package androidx.appsearch.exceptions;

public class AppSearchException extends Exception {
    public AppSearchException(String message) {
        super(message);
    }
}
