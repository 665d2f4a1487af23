// Stand-in for ffmpeg-kit (com.arthenica.ffmpegkit), which no registry here serves: each session runs its
// arguments with the ffmpeg program of bytedeco's FFmpeg build (Maven org.bytedeco:ffmpeg, GPL classifiers for
// x86 and Arm Linux, which carry libx264), and ends with that program's exit code.
package com.arthenica.ffmpegkit;

public enum SessionState { CREATED, RUNNING, FAILED, COMPLETED }
