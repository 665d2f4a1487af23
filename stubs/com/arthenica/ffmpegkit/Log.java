// Stand-in for ffmpeg-kit (com.arthenica.ffmpegkit), which no registry here serves: there is no
// FFmpeg binary in this build, so every session ends FAILED with a non-zero return code.
package com.arthenica.ffmpegkit;

/** One line that FFmpeg printed; never produced here, since FFmpeg never runs. */
public final class Log {
    private Log() {
    }
}
