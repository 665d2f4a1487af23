/*
 * Keeps a list of album folders with at most one entry per bucketId by merging later folders into
 * the one already held. foldersByBucket indexes the held folders and is kept in step only by the
 * overridden add, addAll, remove, removeAt and clear methods. Every other MutableList member is
 * forwarded straight to folders.
 */
package unnamed

import com.ralbenex.album.datasource.bean.MediaFolder

class MediaFolderList(private val folders: MutableList<MediaFolder> = mutableListOf()) :
    MutableList<MediaFolder> by folders {

    /**
     * Maps a bucketId to the folder object that stays in the list and absorbs later folders of
     * that bucket.
     */
    private val foldersByBucket = hashMapOf<Long, MediaFolder>()

    // 新增，同一相册的数据则合并
    override fun add(element: MediaFolder): Boolean {
        if (mergeIntoExisting(element)) {
            // Only a folder that is really added gets MediaType2.ALL; a merged one is dropped
            // unchanged.
            element.mediaType = MediaType2.ALL
            foldersByBucket[element.bucketId] = element
            return folders.add(element)
        }
        return false
    }

    override fun remove(element: MediaFolder): Boolean {
        val index = folders.indexOf(element)
        if (index < 0) return false
        removeAt(index)
        return true
    }

    override fun removeAt(index: Int): MediaFolder {
        val removed = folders.removeAt(index)
        // The two-argument remove drops the mapping only if it still points at this exact
        // instance.
        foldersByBucket.remove(removed.bucketId, removed)
        return removed
    }

    // 新增，同一相册的数据则合并
    override fun add(index: Int, element: MediaFolder) {
        // A duplicate bucket is merged and nothing is inserted, with no signal to the caller.
        if (mergeIntoExisting(element)) {
            element.mediaType = MediaType2.ALL
            foldersByBucket[element.bucketId] = element
            folders.add(index, element)
        }
    }

    // 新增，同一相册的数据则合并
    override fun addAll(elements: Collection<MediaFolder>): Boolean {
        // The filter has side effects, so duplicates within one batch merge as well. Adding bucket
        // 5 with 3 items and then bucket 5 with 2 keeps the first folder with mediaCount 5.
        val nonDuplicateFolders = elements.filter(::indexIfNew)
        return folders.addAll(nonDuplicateFolders)
    }

    // 新增，同一相册的数据则合并
    override fun addAll(index: Int, elements: Collection<MediaFolder>): Boolean {
        val nonDuplicateFolders = elements.filter(::indexIfNew)
        return folders.addAll(index, nonDuplicateFolders)
    }

    private fun indexIfNew(mediaFolder: MediaFolder): Boolean {
        if (!mergeIntoExisting(mediaFolder)) return false
        mediaFolder.mediaType = MediaType2.ALL
        foldersByBucket[mediaFolder.bucketId] = mediaFolder
        return true
    }

    override fun clear() {
        foldersByBucket.clear()
        folders.clear()
    }

    /**
     * 根据bucketId合并相册数据，否则新增
     * @param mediaFolder 相册文件夹
     * @return 表示是否应执行添加操作
     */
    private fun mergeIntoExisting(mediaFolder: MediaFolder): Boolean {
        // Merging adds mediaCount into the kept folder and may replace its thumbnail.
        if (foldersByBucket.containsKey(mediaFolder.bucketId)) {
            foldersByBucket[mediaFolder.bucketId]?.apply {
                // 累积mediaCount
                mediaCount += mediaFolder.mediaCount
                // 合并相册封面：当外部对象的modifiedData小于或等于现有的对象时，不会被添加为封面
                val currentThumbnail = thumbnail
                if (currentThumbnail == null) {
                    thumbnail = mediaFolder.thumbnail
                } else {
                    val newThumbnail = mediaFolder.thumbnail
                    // The cover is replaced only by a strictly newer modifiedData, so on a tie the
                    // existing cover stays.
                    if (newThumbnail != null && newThumbnail.modifiedData > currentThumbnail.modifiedData) {
                        thumbnail = newThumbnail
                    }
                }
            }
            return false // Duplicate found and merged, don't add
        }
        return true // No duplicate, add new
    }
}
