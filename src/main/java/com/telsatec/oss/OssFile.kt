package com.telsatec.oss

import android.text.TextUtils
import androidx.annotation.Keep

@Keep
data class OssFile(

    // 存储 区域节点
    val endpoint: String,
    // 存储 区域名称
    val bucket: String,
    // 文件本地路径
    val name: String,

    // 存储 路径
    var objectKey: String = "",

    // 存储 下载url
    var url: String = "",

    // 存储 大小
    var width: Int = -1,
    var height: Int = -1,
) {

    /**
     * True while objectKey is empty, including its default. url, width and height are not checked.
     */
    val isEmpty get() = TextUtils.isEmpty(objectKey)
}
