/*
 * Playback lifecycle contract with start, pause and release calls.
 */
package unnamed;

public interface PlaybackControl {
    void start();
    void pause();
    void release();
}
