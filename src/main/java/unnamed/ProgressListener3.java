package unnamed;

/**
 * Listens to incremental progress along a process.
 */
public interface ProgressListener3 {

    /**
     * Reports the current progress along the process.
     *
     * @param progress the current progress
     */
    void onProgress(float progress);

}
