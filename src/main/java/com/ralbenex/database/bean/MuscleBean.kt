/*
 * A Room entity row and Parcelable value for a muscle image asset, holding small and big image
 * names, view count, VIP flag, category, display name and two gender or region flags. Interface
 * members are derived from stored columns: the cache key comes from the big image name, and the
 * VIP check reads the vip column. The fields in the body are marked Ignore and excluded from Gson
 * in both directions, so they live only in memory. Parcelize writes only primary constructor
 * properties, so these body fields are rebuilt with their initial values after unparceling.
 */
package com.ralbenex.database.bean

import android.os.Parcelable
import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.parcelize.Parcelize
import unnamed.CacheKeyRequest
import unnamed.CollectionListener
import unnamed.CollectionObserver
import unnamed.CollectionTrackerState
import unnamed.CustomerProfile

@Keep
/**
 * 肌肉素材类
 */
@Entity
@Parcelize
data class MuscleBean(
    @PrimaryKey
    override var id: Int,
    /**
     * 肌肉素材小图名称
     */
    @ColumnInfo
    override var small: String,
    /**
     * 肌肉素材大图名称
     */
    @ColumnInfo
    override var big: String,
    /**
     * 素材查看数字
     */
    @ColumnInfo
    var viewNum: Int,
    /**
     * Vip资源标识，1为会员资源
     */
    @ColumnInfo
    var vip: Int,
    /**
     * 分类名称
     */
    @ColumnInfo
    var className: String,
    /**
     * 名称
     */
    @ColumnInfo
    var name: String,
    /**
     * 性别注解分类：true 为男性， false 为女性
     */
    @ColumnInfo
    var isMan: Boolean = true,
    @ColumnInfo
    override var isDomestic: Boolean = true
) : Parcelable, CacheKeyRequest, CollectionObserver, CustomerProfile {

    /**
     * Built once from the id value at construction, so assigning a new id later leaves this
     * listener tied to the old one.
     */
    @Expose(deserialize = false, serialize = false)
    @Ignore
    override val baseCollectionListener: CollectionListener = CollectionTrackerState(id)

    /**
     * Two beans with the same big image name produce equal keys, even when their ids differ.
     */
    override val key: Any
        get() = big

    /**
     * Only the value 1 counts as VIP, so 0, 2 or -1 all give false.
     */
    override val isVip: Boolean
        get() = vip == 1

    /**
     * 混合类型
     * 默认值为：0
     */
    @Expose(deserialize = false, serialize = false)
    @Ignore
    var blendType = 0

    /**
     * 缓存状态
     */
    @Expose(deserialize = false, serialize = false)
    @Ignore
    override val cacheState = MutableStateFlow(0)

    /**
     * 标签名
     * 默认值是：null
     */
    @Expose(deserialize = false, serialize = false)
    @Ignore
    var tagName: String? = null
}
