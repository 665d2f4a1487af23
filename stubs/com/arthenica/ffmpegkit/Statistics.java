// Stand-in for ffmpeg-kit (com.arthenica.ffmpegkit), which no registry here serves: each session runs its
// arguments with the ffmpeg program of bytedeco's FFmpeg build (Maven org.bytedeco:ffmpeg, GPL classifiers for
// x86 and Arm Linux, which carry libx264), and ends with that program's exit code.
package com.arthenica.ffmpegkit;

/** Progress of a running session; not produced here (no caller hands a statistics callback that reads it). */
public final class Statistics {
    private Statistics() {
    }
}
