/*
 * Converts domain names between Unicode and the Punycode "xn--" form, one label at a time.
 * encodeDomain and decodeDomain split on '.' and append each converted label to one okio Buffer,
 * returning null if any label fails. Labels that are pure ASCII, or that lack the prefix, are
 * copied unchanged. Both directions share the bias adaptation in adapt and return false on Int
 * overflow instead of wrapping.
 */
package unnamed

import okio.Buffer
import okio.ByteString
import okio.ByteString.Companion.encodeUtf8

object Punycode {
  private const val base = 36
  private const val tMin = 1
  private const val tMax = 26
  private const val skew = 38
  private const val damp = 700
  private const val initialBias = 72
  private const val initialN = 128

  private const val prefix = "xn--"
  private val prefixBytes = prefix.encodeUtf8()

  /**
   * Example: delta 700, numPoints 1, firstTime true gives 700/700=1, then 1+1=2, no loop, result 0
   * + 36*2/40 = 1.
   */
  private fun adapt(
    delta: Int,
    numPoints: Int,
    firstTime: Boolean,
  ): Int {
    var delta = if (firstTime) delta / damp else delta / 2
    delta += delta / numPoints

    var k = 0

    // The threshold is 35*26/2 = 455. Each division by 35 adds 36 to k.
    while (delta > (((base - tMin) * tMax) / 2)) {
      delta /= base - tMin
      k += base
    }

    return (k + ((base - tMin + 1) * delta) / (delta + skew))
  }

  // Converts UTF-16 code units to code points; unpaired surrogates become '?'.
  private fun toCodePoints(
    s: String,
    start: Int,
    end: Int,
  ): List<Int> {
    var i = start
    val codePoints = mutableListOf<Int>()
    var codePoint: Int
    var char: Char
    var char2: Char

    while (i < end) {
      codePoint = s[i].code

      if (s[i].isSurrogate()) {
        char = s[i]; char2 = if (i + 1 < end) s[i + 1] else '\u0000'

        if (s[i].isLowSurrogate() || !char2.isLowSurrogate()) {
          codePoint = '?'.code
        } else {
          // Combines the pair. For example, D83D DE00 gives 0x10000 + (0x3D shl 10 or 0x200) =
          // 0x1F600. The extra ++i skips the low half.
          codePoint = (0x10000 + ((char.code and 0x3FF) shl 10 or (char2.code and 0x3FF)))
          ++i
        }
      }

      codePoints.add(codePoint)

      ++i
    }

    return codePoints
  }

  fun decodeDomain(encoded: String): String? {
    var i = 0
    val encodedLen = encoded.length
    val decodedDomain = Buffer()

    while (i < encodedLen) {
      // A trailing dot ends with an empty final label, so "a." comes back as "a.". An empty input
      // returns an empty string.
      var dot = encoded.indexOf('.', startIndex = i)

      if (dot == -1) {
        dot = encodedLen
      }

      if (!decodeLabel(encoded, domainStart = i, domainEnd = dot, decodedDomain)) {
        return null
      }

      if (!(dot < encodedLen)) {
        break
      }

      decodedDomain.writeByte('.'.code)

      i = dot + 1
    }

    return decodedDomain.readUtf8()
  }

  private fun decodeLabel(
    encoded: String,
    domainStart: Int,
    domainEnd: Int,
    decodedDomain: Buffer,
  ): Boolean {
    if (!encoded.regionMatches(domainStart, prefix, 0, prefix.length, ignoreCase = true)) {
      decodedDomain.writeUtf8(encoded, domainStart, domainEnd)
      return true
    }

    var pos = domainStart + prefix.length

    val codePoints = mutableListOf<Int>()

    // Basic code points precede the last '-' of the label.
    val delimiter = encoded.lastIndexOf('-', startIndex = domainEnd)

    if (delimiter >= pos) {
      while (pos < delimiter) {
        val char = encoded[pos++]

        if (!('a'.code <= char.code && char.code < '{'.code) &&
          !('A'.code <= char.code && char.code < '['.code) &&
          !('0'.code <= char.code && char.code < ':'.code) &&
          char.code != '-'.code
        ) {
          return false
        }

        codePoints.add(char.code)
      }

      // Steps past the delimiter to the first delta digit.
      ++pos
    }

    var n = initialN
    var bias = initialBias
    var i = 0

    while (pos < domainEnd) {
      val oldI = i
      var w = 1

      // Reads one variable-length integer. Each digit adds digit*w to i, the threshold t comes
      // from bias, and a digit below t ends the number.
      for (k in base until Int.MAX_VALUE step base) {
        if (pos == domainEnd) return false

        val char = encoded[pos++]

        val digit =
          if ('a'.code <= char.code && char.code < '{'.code) {
            char.code - 'a'.code
          } else if ('A'.code <= char.code && char.code < '['.code) {
            char.code - 'A'.code
          } else if ('0'.code <= char.code && char.code < ':'.code) {
            char.code - '0'.code + 26
          } else {
            return false
          }

        val dw = digit * w
        if (i > Int.MAX_VALUE - dw) return false
        i += dw

        val t =
          when {
            k <= bias -> tMin
            k >= bias + tMax -> tMax
            else -> k - bias
          }

        if (digit < t) break

        val wt = base - t
        if (w > Int.MAX_VALUE / wt) return false
        w *= wt
      }

      // Example, "xn--bcher-kva": the digits k=10, v=21, a=0 give i=10+21*35=745. n becomes
      // 128+745/6=252 (ü) and i=745%6=1, so ü is inserted at index 1, giving "bücher".
      bias = adapt(i - oldI, codePoints.size + 1, oldI == 0)

      val delta = i / (codePoints.size + 1)
      if (n > Int.MAX_VALUE - delta) return false
      n += delta

      i %= (codePoints.size + 1)

      if (n > 0x10FFFF) return false

      codePoints.add(i, n)

      // The next insertion position starts just after the code point just inserted.
      i++
    }

    for (codePoint in codePoints) {
      decodedDomain.writeUtf8CodePoint(codePoint)
    }

    return true
  }

  fun encodeDomain(domain: String): String? {
    val domainLen = domain.length
    var i = 0
    val encodedDomain = Buffer()

    while (i < domainLen) {
      var dot = domain.indexOf('.', startIndex = i)

      if (dot == -1) {
        dot = domainLen
      }

      if (!encodeLabel(domain, domainStart = i, domainEnd = dot, encodedDomain)) {
        return null
      }

      if (!(dot < domainLen)) {
        break
      }

      encodedDomain.writeByte('.'.code)

      i = dot + 1
    }

    return encodedDomain.readUtf8()
  }

  private fun encodeLabel(
    domain: String,
    domainStart: Int,
    domainEnd: Int,
    encodedDomain: Buffer,
  ): Boolean {
    var q: Int
    val containsNonAscii = containsNonAscii(domain, domainStart, domainEnd)

    if (!containsNonAscii) {
      encodedDomain.writeUtf8(domain, domainStart, domainEnd)
      return true
    }

    encodedDomain.write(prefixBytes)

    val codePoints = toCodePoints(domain, domainStart, domainEnd)

    var h = 0
    var n = initialN
    var delta = 0
    var bias = initialBias

    // Basic code points below 128 are copied first. h counts how many have been handled.
    for (codePoint in codePoints) {
      if (codePoint < n) {
        encodedDomain.writeByte(codePoint)
        ++h
      }
    }

    val b = h

    if (0 < b) {
      encodedDomain.writeByte('-'.code)
    }

    while (h < codePoints.size) {
      var m = Int.MAX_VALUE

      for (codePoint in codePoints) {
        // Finds the smallest code point at or above n; the next delta is then emitted for it.
        if (codePoint in n..m) {
          m = codePoint
        }
      }

      // Skipping from n to m costs (m-n) steps for each of the h+1 insertion positions.
      val increment = (m - n) * (h + 1)
      if (delta > Int.MAX_VALUE - increment) return false
      delta += increment
      n = m

      for (codePoint in codePoints) {
        if (codePoint < n) {
          if (delta == Int.MAX_VALUE) return false
          ++delta
        }

        // Emits delta as a variable-length integer: low-order digits first, each in base 36-t,
        // ending with a digit below t.
        if (codePoint == n) {
          q = delta

          for (k in base until Int.MAX_VALUE step base) {
            val t =
              when {
                k <= bias -> tMin
                k >= bias + tMax -> tMax
                else -> k - bias
              }

            if (q < t) {
              break
            }

            val c = t + (q - t) % (base - t)
            encodedDomain.writeByte(digitToChar(c))
            q = (q - t) / (base - t)
          }

          encodedDomain.writeByte(digitToChar(q))
          bias = adapt(delta, h + 1, h == b)
          delta = 0
          ++h
        }
      }

      // Moves past the code point just handled, so the next round looks for a larger one.
      ++delta
      ++n
    }

    return true
  }

  val prefixByteString: ByteString
    get() = prefixBytes

  val prefixString: String
    get() = prefix

  /**
   * Maps 0–25 to 'a'–'z' and 26–35 to '0'–'9'.
   */
  private fun digitToChar(i: Int): Int {
    return when {
      i < 26 -> i + 'a'.code
      i < 36 -> i + '0'.code - 26
      else -> {
        throw IllegalStateException("unexpected digit: $i")
      }
    }
  }

  private fun containsNonAscii(
    domain: String,
    domainStart: Int,
    domainEnd: Int,
  ): Boolean {
    for (i in domainStart until domainEnd) {
      if (domain[i] >= 0x80.toChar()) {
        return true
      }
    }

    return false
  }
}
