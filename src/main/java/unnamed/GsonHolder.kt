/*
 * Keeps a single lazily created Gson behind accessors that Java can call statically, plus helpers
 * that parse nullable JSON and build parameterized List and Map types.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/** One shared Gson for the app, and helpers for list and map types. */
object GsonHolder {
    @JvmStatic
    val instance: GsonHolder get() = this

    /**
     * Created on first access; every helper below reuses it.
     */
    @JvmStatic
    val gson: Gson by lazy { Gson() }

    @JvmStatic
    fun gson(): Gson = gson

    /**
     * A separate JVM name is needed because the gson property's static getter already takes
     * getGson.
     */
    @JvmStatic
    @JvmName("gsonInstance")
    fun getGson(): Gson = gson

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)

    @JvmStatic
    fun toJsonWithType(value: Any?, type: Type): String = gson.toJson(value, type)

    /**
     * A null json returns null without calling Gson; malformed input makes Gson throw.
     */
    @JvmStatic
    fun <T> fromJson(json: String?, type: Type): T? = json?.let { gson.fromJson<T>(it, type) }

    @JvmStatic
    fun <T> fromJsonWithType(json: String?, type: Type): T? = fromJson(json, type)

    /** The type List<element>. */
    @JvmStatic
    fun listTypeOf(element: Type): Type = TypeToken.getParameterized(List::class.java, element).type

    @JvmStatic
    fun listType(element: Type): Type = listTypeOf(element)

    /** The type Map<key, value>. */
    @JvmStatic
    fun mapType(key: Type, value: Type): Type = TypeToken.getParameterized(Map::class.java, key, value).type
}
