// Stand-in for ffmpeg-kit (com.arthenica.ffmpegkit), which no registry here serves: there is no
// FFmpeg binary in this build, so every session ends FAILED with a non-zero return code.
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
