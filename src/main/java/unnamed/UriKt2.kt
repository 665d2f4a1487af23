package unnamed

import kotlin.math.min
import okio.Path

/**
 * Parts are stored as given, without encoding. The separator is only stored and plays no part in
 * the URI string.
 */
fun fromParts(
  scheme: String? = null,
  authority: String? = null,
  path: String? = null,
  query: String? = null,
  fragment: String? = null,
  separator: String = Path.DIRECTORY_SEPARATOR,
): FileModel {
  if (scheme == null && authority == null && path == null && query == null && fragment == null) {
    throw IllegalArgumentException("At least one of scheme, authority, path, query, or fragment must be non-null.")
  }

  val uri = composeUri(
    scheme = scheme,
    authority = authority,
    path = path,
    query = query,
    fragment = fragment,
  )

  return FileModel(
    uriString = uri,
    pathSeparator = separator,
    scheme = scheme,
    authority = authority,
    path = path,
    query = query,
    fragment = fragment,
  )
}

// Composes a URI string from the given optional components.
private fun composeUri(
  scheme: String?,
  authority: String?,
  path: String?,
  query: String?,
  fragment: String?,
): String {
  val builder = StringBuilder()
  if (scheme != null) {
    builder.append(scheme).append(':')
  }
  if (authority != null) {
    builder.append("//").append(authority)
  }
  if (path != null) {
    builder.append(path)
  }
  if (query != null) {
    builder.append('?').append(query)
  }
  if (fragment != null) {
    builder.append('#').append(fragment)
  }
  return builder.toString()
}

// Rejoins a FileModel's path segments with its separator.
// Keeps a leading separator when the path started with one.
fun buildPath(file: FileModel): String? {
  val segments = getPathSegments(file) // extract individual path segments from the path
  if (segments.isEmpty()) return null // no path segments means there is no path
  // A path that starts with the separator gets it prepended back on
  val prefix = if (file.path!!.startsWith(file.pathSeparator)) file.pathSeparator else ""
  return segments.joinToString(separator = file.pathSeparator, prefix = prefix)
}

private fun lengthOrZero(string: String?): Int = string?.length ?: 0

// Splits a FileModel's path into its individual segments by "/".
// Returns an empty list if the path is null.
fun getPathSegments(file: FileModel): List<String> {
  // For "/a//b/" this gives ["a", "b"]. An empty path gives an empty list.
  val s = file.path ?: return emptyList()
  val segments = ArrayList<String>() // hold each individual path component as we find it
  var segmentStart = -1 // sentinel: start at -1 so the first segment starts at position 0
  do {
    segmentStart++ // move past the previous "/" (or initial position)
    var segmentEnd = s.indexOf('/', segmentStart) // find the next "/" separator
    if (segmentEnd == -1) segmentEnd = s.length // no more separators means this is the last segment
    val segment = s.substring(segmentStart, segmentEnd) // cut out the substring between separators
    if (segment.isNotEmpty()) segments.add(segment)
    segmentStart = segmentEnd // advance to the position of the separator (or end of string)
  } while (segmentStart < s.length) // keep going until we have consumed the full path
  return segments
}

// Core URI parsing engine. Walks the URI string character-by-character, splitting it into
// scheme, authority, path, query, and fragment components using a single-pass boundary scan.
fun parseUri(uri: String, original: String, separator: String): FileModel {
  var scheme: String? = null
  var authority: String? = null
  var path: String? = null
  var query: String? = null
  var fragment: String? = null
  var allowColonInScheme = true // colons only denote scheme separators in the URI prefix
  var authorityStart = -1 // start of the authority block, just past the "//"
  var authorityEnd = -1 // position of the ":" at the end of the scheme
  var pathStart = -1
  var queryStart = -1
  var fragmentStart = -1
  if (uri.isNotEmpty()) {
    var i = 0
    do {
      val currentChar = uri[i++]
      when (currentChar) {
        // Reached a "/", indicating start of the path
        '/' -> {
          // path starts at this "/" after an authority, or at the beginning if there is none;
          // a ":" met after the path has started no longer marks a scheme
          if (pathStart == -1 && queryStart == -1 && fragmentStart == -1) {
            // Without an authority the path starts at index 0, so "a/b" gives the path "a/b". A
            // string with none of '/', ':', '?' or '#' yields all parts null.
            pathStart = if (authorityStart == -1) {
              0
            } else {
              i - 1
            }
            allowColonInScheme = false
          }
        }
        // possible end of the scheme, followed by an authority or a path
        ':' ->
          if (allowColonInScheme && queryStart == -1 && fragmentStart == -1) {
            if (i + 1 < original.length && original[i] == '/' && original[i + 1] == '/') {
              authorityEnd = i - 1
              authorityStart = i + 2
              i += 2 // skip the "//"
              allowColonInScheme = false
            } else if (uri == original) {
              pathStart = i
              authorityEnd = i - 1
              authorityStart = i
              i++ // the character right after ":" is not scanned
            }
          }
        // query starts after '?', unless a fragment has already begun
        '?' -> {
          if (queryStart == -1 && fragmentStart == -1) {
            queryStart = i
          }
        }
        // indicates fragment start
        '#' -> {
          if (fragmentStart == -1) {
            fragmentStart = i
          }
        }
      }
    } while (i < uri.length) // keep advancing until we've consumed every character
  }
  // the query ends where the fragment begins, the path where the query begins
  val queryEnd = min(if (fragmentStart == -1) Integer.MAX_VALUE else fragmentStart - 1, uri.length)
  val pathEnd = min(if (queryStart == -1) Integer.MAX_VALUE else queryStart - 1, queryEnd)
  if (authorityStart != -1) {
    scheme = uri.substring(0, authorityEnd)
    val actualAuthorityEnd = min(if (pathStart != -1) pathStart else Integer.MAX_VALUE, pathEnd)
    authority = uri.substring(authorityStart, actualAuthorityEnd)
  }
  if (pathStart != -1) {
    path = uri.substring(pathStart, pathEnd)
  }
  if (queryStart != -1) {
    query = uri.substring(queryStart, queryEnd)
  }
  if (fragmentStart != -1) {
    fragment = uri.substring(fragmentStart, uri.length)
  }
  // One buffer serves every part. Each decode copies its result into a new String before the next
  // decode reuses it.
  val buffer = maxOf(
    lengthOrZero(scheme),
    lengthOrZero(authority),
    lengthOrZero(path),
    lengthOrZero(query),
    lengthOrZero(fragment)
  )
  val decodeBuffer = ByteArray(
    maxOf(0, buffer - 2),
  )
  return FileModel(
    uriString = uri,
    pathSeparator = separator,
    scheme = scheme?.let { percentDecode(it, decodeBuffer) },
    authority = authority?.let { percentDecode(it, decodeBuffer) },
    path = path?.let { percentDecode(it, decodeBuffer) },
    query = query?.let { percentDecode(it, decodeBuffer) },
    fragment = fragment?.let { percentDecode(it, decodeBuffer) },
  )
}

// Decodes "%XX" escapes; returns the string itself when nothing was decoded.
private fun percentDecode(string: String, buffer: ByteArray): String {
  val length = string.length
  var i = 0
  val max = maxOf(0, length - 2) // an escape needs two more characters after the '%'
  var offset = 0
  while (true) {
    if (i >= max) {
      // A '%' within the last two characters is not decoded, so "a%4" stays as it is.
      if (i == offset) {
        return string
      }
      if (i >= length) {
        // The collected bytes are decoded as UTF-8, so "%C3%A9" becomes "é".
        return buffer.decodeToString(0, offset)
      }
    } else if (string[i] == '%') {
      try {
        val groupStart = i + 1 // position of first hex digit
        val groupEnd = i + 3 // one past the last of two hex digits
        val hexDigits = string.substring(groupStart, groupEnd)
        buffer[offset++] = hexDigits.toInt(16).toByte() // single byte
        i = groupEnd // skip past all three of these characters
        continue
      } catch (ignored: NumberFormatException) {
        // the bad character is processed in the next two statements,
        // and is thus preserved as a literal part of the string
      }
    }
    buffer[offset++] = string[i++].code.toByte()
  }
}

// Parses a URI string using a custom path separator (e.g. "\" for Windows-style paths).
// Other separators are replaced by "/" before parsing so the parser logic stays consistent.
@JvmOverloads
fun parseWithDelimiter(uri: String, separator: String = Path.DIRECTORY_SEPARATOR): FileModel {
  val original = uri
  val modifiedUri = if (separator != "/") {
    uri.replace(separator, "/")
  } else {
    uri
  }
  return parseUri(modifiedUri, original, separator)
}
