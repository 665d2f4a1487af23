package unnamed

/**
 *  资源缓存基类
 */
abstract class ResourceBaseItem(
    cacheName: String,
    fileKey: String = ""
) : CacheDiskBean<ImageWrapper>(cacheName, fileKey)
