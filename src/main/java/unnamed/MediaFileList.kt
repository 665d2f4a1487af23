package unnamed

import com.ralbenex.album.datasource.bean.MediaFile

/**
 * The file list CompositeMediaLoader caches per folder: pages of several sources (images, videos)
 * are appended to it, and it keeps them newest first (by modifiedData), so a page taken from it
 * mixes the sources by date.
 */
class MediaFileList(private val files: MutableList<MediaFile> = mutableListOf()) :
    MutableList<MediaFile> by files {

    // Inserted after every file at least as new, so files of the same date keep their order.
    override fun add(element: MediaFile): Boolean {
        var index = files.size
        while (index > 0 && files[index - 1].modifiedData < element.modifiedData) index--
        files.add(index, element)
        return true
    }

    override fun addAll(elements: Collection<MediaFile>): Boolean {
        elements.forEach(::add)
        return elements.isNotEmpty()
    }
}
