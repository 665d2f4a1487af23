package unnamed;

/**
 * A single abstract method, so a lambda can receive the FFmpegResult.
 */
@FunctionalInterface
public interface OnResultListener {
    void onResult(FFmpegResult result);
}
