package unnamed

/** How a makeup render runs: a live preview (pooled bitmaps reused between frames) or a full-size render. */
enum class RenderMode2 {
    PREVIEW,
    HIGH_DEFINITION,
}
