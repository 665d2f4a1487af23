package unnamed

/** Whether exports carry AIGC metadata: every channel but Google's (whose pages build no AigcInfo). */
fun isAigcInfoEnabled(): Boolean = !AppFeatures.isGoogleCached()
