// Stand-in for ffmpeg-kit (com.arthenica.ffmpegkit), which no registry here serves: each session runs its
// arguments with the ffmpeg program of bytedeco's FFmpeg build (Maven org.bytedeco:ffmpeg, GPL classifiers for
// x86 and Arm Linux, which carry libx264), and ends with that program's exit code.
package com.arthenica.ffmpegkit;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Holds one FFmpeg run's arguments, callbacks and outcome: create registers it with
 * FFmpegKitConfig, and the package-private started, log, complete and fail calls move its state
 * and collect its printed output.
 */
public final class FFmpegSession {
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final long sessionId = NEXT_ID.getAndIncrement();
    private final String[] arguments;
    private final FFmpegSessionCompleteCallback completeCallback;
    private final LogCallback logCallback;
    /**
     * No accessor reads this callback, so this stub never reports progress, unlike ffmpeg-kit,
     * which passes Statistics to it while FFmpeg runs.
     */
    private final StatisticsCallback statisticsCallback;
    private volatile SessionState state = SessionState.CREATED;
    private volatile ReturnCode returnCode;
    private volatile String failStackTrace;
    private final StringBuilder output = new StringBuilder();

    private FFmpegSession(String[] arguments, FFmpegSessionCompleteCallback completeCallback,
                          LogCallback logCallback, StatisticsCallback statisticsCallback) {
        this.arguments = arguments;
        this.completeCallback = completeCallback;
        this.logCallback = logCallback;
        this.statisticsCallback = statisticsCallback;
    }

    public static FFmpegSession create(String[] arguments) {
        return create(arguments, null, null, null);
    }

    public static FFmpegSession create(String[] arguments, FFmpegSessionCompleteCallback completeCallback) {
        return create(arguments, completeCallback, null, null);
    }

    public static FFmpegSession create(String[] arguments, FFmpegSessionCompleteCallback completeCallback,
                                       LogCallback logCallback, StatisticsCallback statisticsCallback) {
        FFmpegSession session = new FFmpegSession(arguments, completeCallback, logCallback, statisticsCallback);
        FFmpegKitConfig.addSession(session);
        return session;
    }

    public long getSessionId() {
        return sessionId;
    }

    public String[] getArguments() {
        return arguments;
    }

    public FFmpegSessionCompleteCallback getCompleteCallback() {
        return completeCallback;
    }

    public SessionState getState() {
        return state;
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public String getFailStackTrace() {
        return failStackTrace;
    }

    LogCallback getLogCallback() {
        return logCallback;
    }

    /** Everything FFmpeg printed so far, line by line. */
    public String getOutput() {
        synchronized (output) {
            return output.toString();
        }
    }

    void started() {
        state = SessionState.RUNNING;
    }

    void log(String line) {
        synchronized (output) {
            output.append(line).append('\n');
        }
        if (logCallback != null) {
            logCallback.apply(new Log(sessionId, line));
        }
    }

    void complete(int exitCode) {
        returnCode = new ReturnCode(exitCode);
        state = SessionState.COMPLETED;
    }

    void fail(String reason) {
        returnCode = new ReturnCode(1);
        failStackTrace = reason;
        state = SessionState.FAILED;
    }
}
