// Stand-in for ffmpeg-kit (com.arthenica.ffmpegkit), which no registry here serves: each session runs its
// arguments with the ffmpeg program of bytedeco's FFmpeg build (Maven org.bytedeco:ffmpeg, GPL classifiers for
// x86 and Arm Linux, which carry libx264), and ends with that program's exit code.
package com.arthenica.ffmpegkit;

/** One line that FFmpeg printed while the session ran. */
public final class Log {
    private final long sessionId;
    private final String message;

    Log(long sessionId, String message) {
        this.sessionId = sessionId;
        this.message = message;
    }

    public long getSessionId() {
        return sessionId;
    }

    public String getMessage() {
        return message;
    }
}
