package unnamed;

/**
 * A single abstract method, so a lambda can receive the finished FFmpegSession.
 */
@FunctionalInterface
public interface OnResultListener {
    void onResult(com.arthenica.ffmpegkit.FFmpegSession result);
}
