package unnamed

import androidx.room.TypeConverter

/**
 * Room type converter between a JSON text column and a String-to-String map
 * (CollectionBean.collectionParameter).
 */
class MapConverter {
    @TypeConverter
    fun toJson(map: Map<String, String>): String = GsonHolder.toJsonWithType(map, GsonHolder.mapType(String::class.java, String::class.java))

    @TypeConverter
    fun fromJson(json: String): Map<String, String> =
        GsonHolder.fromJson<Map<String, String>>(json, GsonHolder.mapType(String::class.java, String::class.java)) ?: emptyMap()
}
