package unnamed

/**
 * Keys Android resource URIs.
 */
class AndroidResourceKeyer : KeyGenerator<Uri2> {
    override fun key(uri: Uri2, options: DecodeRequest): String? {
        if (uri.scheme == "android.resource") {
            // The configuration hash keeps each configuration's variant of one resource under its
            // own key.
            val hash = BitmapUtils2.configurationHash(options.context.resources.configuration)
            return "$uri:$hash"
        }
        return null
    }
}
