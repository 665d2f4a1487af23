/*
 * Provides word-set matching helpers and a lookup of the device hardware name. Both matchers split
 * on single spaces, trim and lowercase each token, and drop empty tokens. They then test set
 * inclusion and return false on any exception. getHardwareName prefers the value read from
 * /proc/cpuinfo and falls back to Build.HARDWARE only when that read yields null.
 */
package unnamed

import android.os.Build

import java.io.BufferedReader
import java.io.FileInputStream
import java.io.InputStreamReader

/**
 * 判断英文字符是否完全包含 '英文字符2' 中的所有单词
 */
fun containsAllWords(text1: String, text2: String): Boolean {
    try {
        // 将 text2 拆分为单词集合
        val words2 = text2.split(" ").map { it.trim().lowercase() }.filter { it.isNotEmpty() }
        // An empty required-word list returns false instead of matching every text.
        if (words2.isEmpty()) return false

        // 将 text1 拆分为单词集合
        val words1 = text1.split(" ").map { it.trim().lowercase() }.filter { it.isNotEmpty() }
        if (words1.isEmpty()) return false

        // 判断 text1 是否包含 text2 的所有单词
        return words1.containsAll(words2)
    } catch (e: Exception) {
        return false
    }
}

/**
 * 判断英文字符是否包含 '英文字符1'...'英文字符n' 其中之一
 */
fun matchesAnyWordSet(text: String, vararg wordSets: String): Boolean {
    try {
        if (wordSets.isEmpty()) return false

        // 将 text 拆分为单词集合
        val wordsText = text.split(" ").map { it.trim().lowercase() }.filter { it.isNotEmpty() }
        if (wordsText.isEmpty()) return false

        // 遍历每个 wordSet，判断是否包含所有单词
        for (wordSet in wordSets) {
            val words = wordSet.split(" ").map { it.trim().lowercase() }.filter { it.isNotEmpty() }
            // A blank word set is skipped rather than matching anything.
            if (words.isNotEmpty() && wordsText.containsAll(words)) {
                return true
            }
        }
        return false
    } catch (e: Exception) {
        return false
    }
}


fun isBlankString(value: String): Boolean = value.isBlank()

fun getHardwareName(): String {
    val successBox = runCatching {
        // A file with no hardware line yields "", which is not null, so Build.HARDWARE is used
        // only when reading the file throws.
        CpuInfo(readCpuHardware() ?: Build.HARDWARE)
    }.getOrDefault(CpuInfo(""))
    return successBox.info
}

fun readCpuHardware(): String? {
    return runCatching {
        val fileInputStream = FileInputStream("/proc/cpuinfo")
        val bufferedReader = BufferedReader(InputStreamReader(fileInputStream))
        var line = bufferedReader.readLine()
        while (line != null) {
            val arrayVlues = line.split(":")
            if (arrayVlues.size > 1) {
                val key = arrayVlues[0].trim()
                val value = arrayVlues[1].trim()
                // The key test is a case-insensitive substring, so the first matching line wins,
                // and only the text between the first and second colon is kept.
                if (key.contains("hardware", true)) {
                    bufferedReader.close()
                    return value
                }
            }
            line = bufferedReader.readLine()
        }
        bufferedReader.close()
        ""
    }.getOrNull()
}
