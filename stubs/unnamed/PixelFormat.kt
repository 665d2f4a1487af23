// Stand-in for the FaceUnity beauty renderer SDK's input buffer formats, which no registry serves;
// the app names them unnamed.PixelFormat. Only the formats the app passes are here.
package unnamed

/** Layout of a camera or image buffer handed to the face processor and renderer. */
enum class PixelFormat {
    FU_FORMAT_NV21_BUFFER,
    FU_FORMAT_YUV_BUFFER
}
