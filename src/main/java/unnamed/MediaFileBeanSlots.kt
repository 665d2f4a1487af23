package unnamed

/** How many slots hold a picked file. */
fun List<MediaFileBean>.filledCount(): Int = count { it.mediaFile != null }
