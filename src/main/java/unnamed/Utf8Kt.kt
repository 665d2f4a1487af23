/*
 * Converts between String and UTF-8 bytes by hand. toUtf8Bytes fills a worst-case buffer and trims
 * it, writing '?' for unpaired surrogates. decodeUtf8 checks each lead byte's continuation bytes
 * and emits U+FFFD for truncated, malformed, overlong, surrogate or out-of-range sequences. Both
 * functions copy ASCII runs in a tight loop before the general branches.
 */
package unnamed

/**
 * 把字符串编码为 UTF-8 字节，孤立的代理字符编码为 '?'。
 */
fun String.toUtf8Bytes(): ByteArray {
    // 每个 char 最多按 4 字节预留空间，编码完成后按实际长度裁剪。
    val maxSize = length * 4
    val byteArray = ByteArray(maxSize)

    // 纯 ASCII 前缀直接逐字节写入
    var index = 0
    while (index < this.length) {
        val c = this[index]
        if (c.code >= 0x80) break
        byteArray[index] = c.code.toByte()
        index++
    }

    // Every char was ASCII, so the output length equals the string length.
    if (index == this.length) return byteArray.copyOf(this.length)

    var i = index
    // The run block returns j, the count of bytes written, which becomes the trimmed length.
    return byteArray.copyOf(run {
        // j starts equal to i because each prefix char took exactly one byte; after that j runs
        // ahead of i by the extra bytes of multi-byte chars.
        var j = i
        while (i < length) {
            val c = this[i]

            if (c.code < 0x80) {
                byteArray[j++] = c.code.toByte()
                ++i
                while (i < length && this[i] .code < 0x80) {
                    byteArray[j++] =  this[i].code.toByte()
                    ++i
                }
            } else if (c.code < 0x800) {
                // Two-byte form for U+0080..U+07FF, e.g. 'é' U+00E9 gives C3 A9.
                byteArray[j++] = ((c.code shr 6) or 0xC0).toByte()
                byteArray[j++] = ((c.code and 0x3F) or 0x80).toByte()
                ++i
            } else if (c in Character.MIN_SURROGATE..Character.MAX_SURROGATE) {
                // Only a high surrogate followed by a low one can pair; a lone low surrogate or an
                // unmatched high one falls through to '?'.
                if (c.code <= 0xDBFF && i + 1 < length) {
                    val d = this[i + 1]
                    if (d in Character.MIN_LOW_SURROGATE..Character.MAX_LOW_SURROGATE) {
                        // The constant folds in the surrogate offsets, e.g. D83D DE00 gives
                        // 0x361D200 - 0x35FDC00 = 0x1F600.
                        val codePoint = (c.code shl 10) + this[i + 1].code + (Character.MIN_SUPPLEMENTARY_CODE_POINT - (Character.MIN_SURROGATE.code shl 10) - Character.MIN_LOW_SURROGATE.code)
                        byteArray[j++] = ((codePoint shr 18) or 0xF0).toByte()
                        byteArray[j++] = (((codePoint shr 12) and 0x3F) or 0x80).toByte()
                        byteArray[j++] = (((codePoint shr 6) and 0x3F) or 0x80).toByte()
                        byteArray[j++] = ((codePoint and 0x3F) or 0x80).toByte()
                        i += 2
                        continue
                    }
                }
                byteArray[j++] = '?'.code.toByte()
                ++i
            } else {
                // Remaining chars U+0800..U+FFFF, surrogates excluded, take three bytes, e.g.
                // U+4E2D gives E4 B8 AD.
                byteArray[j++] = ((c.code shr 12) or 0xE0).toByte()
                byteArray[j++] = (((c.code shr 6) and 0x3F) or 0x80).toByte()
                byteArray[j++] = ((c.code and 0x3F) or 0x80).toByte()
                ++i
            }
        }
        j
    })
}

/**
 * 把 ByteArray 的 [beginIndex, endIndex) 区间按 UTF-8 解码为 String，
 * 非法序列替换为 U+FFFD REPLACEMENT。
 */
fun ByteArray.decodeUtf8(beginIndex: Int = 0, endIndex: Int = size): String {
    // Rejects a reversed range or one outside the array before any byte is read.
    if (beginIndex < 0 || endIndex > size || beginIndex > endIndex) {
        throw ArrayIndexOutOfBoundsException("size=$size beginIndex=$beginIndex endIndex=$endIndex")
    }
    // No byte yields more than one char, so the byte count bounds the output.
    val chars = CharArray(endIndex - beginIndex)
    var outPos = 0
    var pos = beginIndex
    while (pos < endIndex) {
        val b = this[pos].toInt()
        if (b >= 0) {
            chars[outPos++] = b.toChar()
            pos += 1
            while (pos < endIndex && this[pos] >= 0) {
                chars[outPos++] = this[pos].toInt().toChar()
                pos += 1
            }
        } else if ((b shr 5) == -2) {
            if ((endIndex <= pos + 1) || ((this[pos + 1].toInt() and 0xC0) != 0x80)) {
                chars[outPos++] = 0xFFFD.toChar()
                pos += 1
            } else {
                // The xor with 0xF80 cancels sign extension and marker bits: C3 A9 gives
                // 0xFFFFF0C0 xor 0xFFFFFFA9 = 0xF69, then 0xE9.
                val cp = (b shl 6) xor this[pos + 1].toInt() xor 0xF80
                // Below 0x80 is an overlong form such as C0 80.
                if (cp < 0x0080) chars[outPos++] = 0xFFFD.toChar()
                else chars[outPos++] = cp.toChar()
                pos += 2
            }
        } else if ((b shr 4) == -2) {
            if (endIndex <= pos + 2) {
                chars[outPos++] = 0xFFFD.toChar()
                // A truncated sequence also consumes its valid continuation byte, giving one
                // U+FFFD rather than two.
                pos += if (endIndex > pos + 1 && (this[pos + 1].toInt() and 0xC0) == 0x80) 2 else 1
            } else if ((this[pos + 1].toInt() and 0xC0) != 0x80) {
                chars[outPos++] = 0xFFFD.toChar()
                pos += 1
            } else if ((this[pos + 2].toInt() and 0xC0) != 0x80) {
                chars[outPos++] = 0xFFFD.toChar()
                pos += 2
            } else {
                // For E4 B8 AD the terms cancel to 0x4E2D.
                val cp = this[pos + 2].toInt() xor (this[pos + 1].toInt() shl 6) xor ((b shl 12) xor 0xFFFE1F80.toInt())
                if (cp < 0x0800) {
                    chars[outPos++] = 0xFFFD.toChar()
                } else if (cp in 0xD800..0xDFFF) {
                    chars[outPos++] = 0xFFFD.toChar()
                } else {
                    chars[outPos++] = cp.toChar()
                }
                pos += 3
            }
        } else if ((b shr 3) == -2) {
            if (endIndex <= pos + 3) {
                chars[outPos++] = 0xFFFD.toChar()
                pos += if (endIndex <= pos + 1 || (this[pos + 1].toInt() and 0xC0) != 0x80) {
                    1
                } else if (endIndex <= pos + 2 || (this[pos + 2].toInt() and 0xC0) != 0x80) {
                    2
                } else {
                    3
                }
            } else if ((this[pos + 1].toInt() and 0xC0) != 0x80) {
                chars[outPos++] = 0xFFFD.toChar()
                pos += 1
            } else if ((this[pos + 2].toInt() and 0xC0) != 0x80) {
                chars[outPos++] = 0xFFFD.toChar()
                pos += 2
            } else if ((this[pos + 3].toInt() and 0xC0) != 0x80) {
                chars[outPos++] = 0xFFFD.toChar()
                pos += 3
            } else {
                val cp = this[pos + 3].toInt() xor (this[pos + 2].toInt() shl 6) xor (this[pos + 1].toInt() shl 12) xor ((b shl 18) xor 0x381F80)
                // Above U+10FFFF, e.g. F4 90 80 80, is out of Unicode range.
                if (cp > 0x10FFFF) {
                    chars[outPos++] = 0xFFFD.toChar()
                } else if (cp in 0xD800..0xDFFF) {
                    chars[outPos++] = 0xFFFD.toChar()
                } else {
                    if (cp >= 0x10000) {
                        // surrogate pair
                        if (cp == 0xFFFD) {
                            chars[outPos++] = 0xFFFD.toChar()
                        } else {
                            // Split into a pair: 0x1F600 gives 0x7D + 0xD7C0 = 0xD83D and 0x200 +
                            // 0xDC00 = 0xDE00.
                            chars[outPos++] = ((cp ushr 10) + 0xD7C0).toChar()
                            chars[outPos++] = ((cp and 0x3FF) + 0xDC00).toChar()
                        }
                    } else {
                        // Below 0x10000 is an overlong four-byte form.
                        chars[outPos++] = 0xFFFD.toChar()
                    }
                }
                pos += 4
            }
        } else {
            // Stray continuation bytes and leads 0xF8 and above each become one U+FFFD.
            chars[outPos++] = 0xFFFD.toChar()
            pos += 1
        }
    }
    return chars.concatToString(0, outPos)
}
