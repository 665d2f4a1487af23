/*
 * Six value classes each wrap a single string, Uri or raw id, tagging how a resource is located
 * under one sealed type so that a when over it can be exhaustive, and toString gives each a short
 * label.
 */
package unnamed

import android.net.Uri
import androidx.annotation.RawRes

sealed interface ResourceSource {
    @JvmInline
    value class FilePath(val fileName: String) : ResourceSource {
        override fun toString(): String = "File(fileName=$fileName)"
    }

    @JvmInline
    value class UrlString(val url: String) : ResourceSource {
        override fun toString(): String = "Url(url=$url)"
    }

    @JvmInline
    value class JsonString(val jsonString: String) : ResourceSource {
        override fun toString(): String = "JsonString(jsonString=$jsonString)"
    }

    @JvmInline
    value class ContentUri(val contentUri: Uri) : ResourceSource {
        override fun toString(): String = "ContentProvider(uri=$contentUri)"
    }

    @JvmInline
    value class AssetName(val assetName: String) : ResourceSource {
        override fun toString(): String = "Asset(assetName=$assetName)"
    }

    @JvmInline
    value class RawResource(@RawRes val resId: Int) : ResourceSource {
        override fun toString(): String = "RawRes(resId=$resId)"
    }
}
