package unnamed;

/**
 * A one-shot task that can also be given up: run performs it, dispose drops it and frees what it
 * holds (MediaRetrieverHelper's retriever releaser).
 */
public interface CancellableTask extends Runnable {
    void dispose();
}
