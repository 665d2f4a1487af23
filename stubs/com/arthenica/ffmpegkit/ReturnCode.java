// Stand-in for ffmpeg-kit (com.arthenica.ffmpegkit), which no registry here serves: each session runs its
// arguments with the ffmpeg program of bytedeco's FFmpeg build (Maven org.bytedeco:ffmpeg, GPL classifiers for
// x86 and Arm Linux, which carry libx264), and ends with that program's exit code.
package com.arthenica.ffmpegkit;

public final class ReturnCode {
    public static final int SUCCESS = 0;

    private final int value;

    public ReturnCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static boolean isSuccess(ReturnCode code) {
        return code != null && code.value == SUCCESS;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
