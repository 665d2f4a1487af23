package unnamed;

import com.arthenica.ffmpegkit.FFmpegKitConfig;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class FFmpegCommands {
    public static void cancelAll() {
        // Passes session id 0 to the same native call that cancel uses with a specific id.
        FFmpegKitConfig.nativeFFmpegCancel(0L);
    }

    public static void cancel(long sessionId) {
        FFmpegKitConfig.nativeFFmpegCancel(sessionId);
    }

    /**
     * String forms turn the command line into an argument array with FFmpegKitConfig.X and behave
     * like the matching argument overload.
     */
    public static i96 execute(String commandLine) {
        return executeArgs(FFmpegKitConfig.X(commandLine));
    }

    public static i96 executeWithCallback(String commandLine, j96 resultListener) {
        return executeArgsWithCallback(FFmpegKitConfig.X(commandLine), resultListener);
    }

    public static i96 executeWithCallbacks(String commandLine, j96 resultListener, uca resultConsumer, yoh statisticsCallback) {
        return executeArgsWithCallbacks(FFmpegKitConfig.X(commandLine), resultListener, resultConsumer, statisticsCallback);
    }

    public static i96 executeOnExecutor(String commandLine, j96 resultListener, uca resultConsumer, yoh statisticsCallback, ExecutorService executor) {
        // Executor variants hand the built session and the executor to FFmpegKitConfig.e; the
        // plain callback variants use d, and executeArgs uses v.
        i96 result = i96.B(FFmpegKitConfig.X(commandLine), resultListener, resultConsumer, statisticsCallback);
        FFmpegKitConfig.e(result, executor);
        return result;
    }

    public static i96 executeAsyncOnExecutor(String commandLine, j96 resultListener, ExecutorService executor) {
        // Built with i96.A and only the result listener, so no result consumer or statistics
        // callback is attached, unlike executeOnExecutor.
        i96 result = i96.A(FFmpegKitConfig.X(commandLine), resultListener);
        FFmpegKitConfig.e(result, executor);
        return result;
    }

    /**
     * Every method returns the session it built, not a value taken from the run.
     */
    public static i96 executeArgs(String[] arguments) {
        i96 result = i96.z(arguments);
        FFmpegKitConfig.v(result);
        return result;
    }

    public static i96 executeArgsWithCallback(String[] arguments, j96 resultListener) {
        i96 result = i96.A(arguments, resultListener);
        FFmpegKitConfig.d(result);
        return result;
    }

    public static i96 executeArgsWithCallbacks(String[] arguments, j96 resultListener, uca resultConsumer, yoh statisticsCallback) {
        i96 result = i96.B(arguments, resultListener, resultConsumer, statisticsCallback);
        FFmpegKitConfig.d(result);
        return result;
    }

    public static i96 executeArgsOnExecutor(String[] arguments, j96 resultListener, uca resultConsumer, yoh statisticsCallback, ExecutorService executor) {
        i96 result = i96.B(arguments, resultListener, resultConsumer, statisticsCallback);
        FFmpegKitConfig.e(result, executor);
        return result;
    }

    public static i96 executeArgsAsyncOnExecutor(String[] arguments, j96 resultListener, ExecutorService executor) {
        i96 result = i96.A(arguments, resultListener);
        FFmpegKitConfig.e(result, executor);
        return result;
    }

    public static List<i96> getSessions() {
        return FFmpegKitConfig.A();
    }
}
