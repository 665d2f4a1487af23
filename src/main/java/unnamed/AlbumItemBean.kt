/*
 * Wraps a PhotoAlbum for Compose UI and exposes its display name, photo count and thumbnail
 * through composable getters backed by per-instance state. The count and thumbnail are fetched
 * from AlbumRepository on Dispatchers.IO inside LaunchedEffect blocks. The results are written
 * into state that the returned objects expose, so readers first see the initial value and
 * recompose when the result lands. Equality and hashing depend only on the wrapped album.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.res.stringResource

import com.ralbenex.album.R
import com.ralbenex.database.bean.PhotoAlbum

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AlbumItemBean(private val _bean: PhotoAlbum) {


    fun getBean(): PhotoAlbum {
        return _bean
    }

    operator fun component1(): PhotoAlbum {
        return _bean
    }

    @Composable
    @Stable
    fun getName(): String {
        return if (isAllAlbum) stringResource(id = R.string.album_all_images)
        else _bean.albumName
    }

    @Composable
    @Stable
    fun getPhotosCountState(): MutableState<Int> {
        // -1 means the count is unknown. The state starts at -1 and the effect replaces it, for
        // example with 42 once the query returns. Any other stored count is shown as is, with no
        // query.
        if (_bean.photosCount == -1) {
            LaunchedEffect(key1 = _bean.albumName) {

                withContext(Dispatchers.IO) {
                    // 获取数量。
                    AlbumRepository.getInstance().queryPhotosCount(getBean()).let {
                        _photosCountState.intValue = it
                    }
                }
            }
        }
        return _photosCountState
    }


    @Composable
    @Stable
    fun getThumbState(): MutableState<File?> {
        // Unlike the count, the thumbnail is always queried when this effect enters composition.
        // The state stays null until the query finishes.
        LaunchedEffect(key1 = _bean.albumName) {
            withContext(Dispatchers.IO) {
                AlbumRepository.getInstance().queryThumb(getBean()).let {
                    _thumbState.value = it
                }
            }
        }
        return _thumbState
    }

    /**
     * An empty album name marks the all-images entry, for which getName shows a string resource
     * instead of the name.
     */
    val isAllAlbum = _bean.albumName.isEmpty()

    /**
     * This is a plain flag that Compose does not observe. It is separate from selectedState, which
     * is the observable one.
     */
    private var _selected: Boolean = true

    val isSelected: Boolean
        get() = _selected

    private val _thumbState = mutableStateOf<File?>(null)

    private var _selectedState = mutableStateOf(false)

    private val _photosCountState = mutableIntStateOf(_bean.photosCount)

    var selectedState: MutableState<Boolean>
        get() = _selectedState
        set(value) {
            _selectedState = value
        }

    fun setSelected(selected: Boolean) {
        _selected = selected
    }
    /**
     * The new wrapper starts with fresh state, so its thumbnail is loaded again. It still equals
     * this instance when it wraps the same album.
     */
    fun copy(bean: PhotoAlbum = _bean): AlbumItemBean {
        return AlbumItemBean(bean)
    }


    override fun toString(): String {
        return "AlbumItemBean(bean=${_bean})"
    }


    override fun hashCode(): Int {
        return _bean.hashCode()
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AlbumItemBean) return false

        if (_bean != other._bean) return false
        return true
    }
}
