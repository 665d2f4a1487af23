/*
 * Provides static wrappers that build FFmpegKit sessions from either a raw command line or a
 * pre-split argument array, then run them. executeArgs runs the session synchronously through
 * ffmpegExecute, so its returned session has already ended. The callback and executor variants
 * start the session with asyncFFmpegExecute and return it at once, for later status checks or
 * cancellation. Every variant returns the session it created.
 */
package unnamed;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;
import com.arthenica.ffmpegkit.LogCallback;
import com.arthenica.ffmpegkit.StatisticsCallback;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class FFmpegCommands {
    /**
     * A session id of 0 asks the native layer to cancel whatever is running rather than one chosen
     * session.
     */
    public static void cancelAll() {
        FFmpegKitConfig.nativeFFmpegCancel(0L);
    }

    /**
     * Cancels only the session with this id; passing 0 behaves like cancelAll.
     */
    public static void cancel(long sessionId) {
        FFmpegKitConfig.nativeFFmpegCancel(sessionId);
    }

    /**
     * String forms turn the command line into an argument array with FFmpegKitConfig.parseArguments and behave
     * like the matching argument overload.
     */
    public static FFmpegSession execute(String commandLine) {
        return executeArgs(FFmpegKitConfig.parseArguments(commandLine));
    }

    /**
     * parseArguments keeps quoted parts together when splitting, so paths containing spaces need
     * quotes in commandLine.
     */
    public static FFmpegSession executeWithCallback(String commandLine, FFmpegSessionCompleteCallback resultListener) {
        return executeArgsWithCallback(FFmpegKitConfig.parseArguments(commandLine), resultListener);
    }

    public static FFmpegSession executeWithCallbacks(String commandLine, FFmpegSessionCompleteCallback resultListener, LogCallback resultConsumer, StatisticsCallback statisticsCallback) {
        return executeArgsWithCallbacks(FFmpegKitConfig.parseArguments(commandLine), resultListener, resultConsumer, statisticsCallback);
    }

    public static FFmpegSession executeOnExecutor(String commandLine, FFmpegSessionCompleteCallback resultListener, LogCallback resultConsumer, StatisticsCallback statisticsCallback, ExecutorService executor) {
        // Executor variants hand the built session and the executor to FFmpegKitConfig.asyncFFmpegExecute; the
        // plain callback variants use it without one, and executeArgs uses ffmpegExecute.
        FFmpegSession result = FFmpegSession.create(FFmpegKitConfig.parseArguments(commandLine), resultListener, resultConsumer, statisticsCallback);
        FFmpegKitConfig.asyncFFmpegExecute(result, executor);
        return result;
    }

    public static FFmpegSession executeAsyncOnExecutor(String commandLine, FFmpegSessionCompleteCallback resultListener, ExecutorService executor) {
        // Built with only the result listener, so no result consumer or statistics
        // callback is attached, unlike executeOnExecutor.
        FFmpegSession result = FFmpegSession.create(FFmpegKitConfig.parseArguments(commandLine), resultListener);
        FFmpegKitConfig.asyncFFmpegExecute(result, executor);
        return result;
    }

    /**
     * Blocks the calling thread until the command ends. The outcome is read from the returned
     * session's state and return code.
     */
    public static FFmpegSession executeArgs(String[] arguments) {
        FFmpegSession result = FFmpegSession.create(arguments);
        FFmpegKitConfig.ffmpegExecute(result);
        return result;
    }

    /**
     * The session runs in the background on FFmpegKit's default executor, and resultListener is
     * called when it ends. The returned session is usually still running.
     */
    public static FFmpegSession executeArgsWithCallback(String[] arguments, FFmpegSessionCompleteCallback resultListener) {
        FFmpegSession result = FFmpegSession.create(arguments, resultListener);
        FFmpegKitConfig.asyncFFmpegExecute(result);
        return result;
    }

    /**
     * Like executeArgsWithCallback, but it also attaches log and statistics callbacks, which fire
     * while the command runs.
     */
    public static FFmpegSession executeArgsWithCallbacks(String[] arguments, FFmpegSessionCompleteCallback resultListener, LogCallback resultConsumer, StatisticsCallback statisticsCallback) {
        FFmpegSession result = FFmpegSession.create(arguments, resultListener, resultConsumer, statisticsCallback);
        FFmpegKitConfig.asyncFFmpegExecute(result);
        return result;
    }

    /**
     * Runs on the caller's executor rather than the default one, so the caller controls the thread
     * and concurrency used.
     */
    public static FFmpegSession executeArgsOnExecutor(String[] arguments, FFmpegSessionCompleteCallback resultListener, LogCallback resultConsumer, StatisticsCallback statisticsCallback, ExecutorService executor) {
        FFmpegSession result = FFmpegSession.create(arguments, resultListener, resultConsumer, statisticsCallback);
        FFmpegKitConfig.asyncFFmpegExecute(result, executor);
        return result;
    }

    /**
     * Argument-array counterpart of executeAsyncOnExecutor: it takes only a completion listener
     * and runs on the given executor.
     */
    public static FFmpegSession executeArgsAsyncOnExecutor(String[] arguments, FFmpegSessionCompleteCallback resultListener, ExecutorService executor) {
        FFmpegSession result = FFmpegSession.create(arguments, resultListener);
        FFmpegKitConfig.asyncFFmpegExecute(result, executor);
        return result;
    }

    /**
     * Returns the session list FFmpegKit keeps, which includes the sessions started here.
     */
    public static List<FFmpegSession> getSessions() {
        return FFmpegKitConfig.getFFmpegSessions();
    }
}
