package unnamed;

/**
 * Listener for progress changes.
 */
public interface ProgressListener extends ProgressListener3 {

    /**
     * Called when the progress changes.
     *
     * @param progress progress
     */
    @Override
    void onProgress(float progress);
}
