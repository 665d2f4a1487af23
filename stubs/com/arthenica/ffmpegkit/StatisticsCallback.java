// Stand-in for ffmpeg-kit (com.arthenica.ffmpegkit), which no registry here serves: there is no
// FFmpeg binary in this build, so every session ends FAILED with a non-zero return code.
package com.arthenica.ffmpegkit;

@FunctionalInterface
public interface StatisticsCallback {
    void apply(Statistics statistics);
}
