package unnamed

import androidx.room.Embedded
import androidx.room.Relation
import com.ralbenex.database.bean.PhotoAlbum
import com.ralbenex.database.bean.PhotoBean

/**
 *  关联 相册 和图片的关系
 * @property album PhotoAlbum 相册
 * @property photoBeans List<PhotoBean> 图片
 */
data class AlbumWithPhotos(
    @Embedded
    val album: PhotoAlbum,

    @Relation(
        parentColumn = "uid",
        entityColumn = "album_id"
    )
    val photoBeans: List<PhotoBean>,
)
