// Stand-in for LitePal (org.litepal), which no registry here serves: an object-relational store on
// SQLite. Each model class gets a table named after the class, with an "id" primary key and one
// column for each field of a plain type (String, numbers, Boolean, ByteArray) that is not static,
// transient or marked @Column(ignore = true). A field named "id" holds the row id.
package org.litepal

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport

object LitePal {
    private var helper: SQLiteOpenHelper? = null

    @JvmStatic
    fun initialize(context: Context) {
        // The database name and version are fixed here and onUpgrade does nothing, unlike LitePal,
        // which reads them and the list of model classes from assets/litepal.xml and alters the
        // tables when the version rises.
        if (helper == null) {
            helper = object : SQLiteOpenHelper(context.applicationContext, "litepal.db", null, 1) {
                override fun onCreate(db: SQLiteDatabase) = Unit
                override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
            }
        }
    }

    @JvmStatic
    fun <T> findAll(modelClass: Class<T>): MutableList<T> = store.findAll(modelClass)

    @JvmStatic
    fun saveAll(models: Collection<LitePalSupport>): Boolean {
        val db = store.db()
        db.beginTransaction()
        try {
            if (!models.all { store.save(it) }) return false
            db.setTransactionSuccessful()
            return true
        } finally {
            db.endTransaction()
        }
    }

    @JvmStatic
    fun delete(modelClass: Class<*>, id: Long): Int =
        store.db(modelClass).delete(store.table(modelClass), "id = ?", arrayOf(id.toString()))

    @JvmStatic
    fun deleteAll(modelClass: Class<*>): Int = store.db(modelClass).delete(store.table(modelClass), null, null)

    internal val store = Store()

    internal class Store {
        private val created = HashSet<Class<*>>()

        fun db(): SQLiteDatabase =
            (helper ?: throw IllegalStateException("LitePal.initialize(context) was not called")).writableDatabase

        // Tables are named after the full class name with dots and dollar signs turned into
        // underscores, unlike LitePal, which names them after the simple class name.
        fun table(modelClass: Class<*>): String = modelClass.name.replace('.', '_').replace('$', '_')

        /** Opens the database and creates the table of [modelClass] on first use. */
        fun db(modelClass: Class<*>): SQLiteDatabase {
            val db = db()
            synchronized(created) {
                // Each class gets its table on first use rather than all mapped classes up front,
                // and CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so fields
                // added later get no column.
                if (created.add(modelClass)) {
                    val columns = fields(modelClass).joinToString("") { f ->
                        val unique = if (f.getAnnotation(Column::class.java)?.unique == true) " UNIQUE" else ""
                        ", \"${f.name}\" ${sqlType(f.type)}$unique"
                    }
                    db.execSQL("CREATE TABLE IF NOT EXISTS \"${table(modelClass)}\" (id INTEGER PRIMARY KEY AUTOINCREMENT$columns)")
                }
            }
            return db
        }

        fun save(model: LitePalSupport): Boolean {
            val modelClass = model.javaClass
            val db = db(modelClass)
            val values = ContentValues()
            for (f in fields(modelClass)) {
                when (val v = f.get(model)) {
                    null -> values.putNull(f.name)
                    is String -> values.put(f.name, v)
                    is Boolean -> values.put(f.name, v)
                    is ByteArray -> values.put(f.name, v)
                    is Float -> values.put(f.name, v)
                    is Double -> values.put(f.name, v)
                    is Number -> values.put(f.name, v.toLong())
                }
            }
            return try {
                if (model.baseObjId > 0 &&
                    db.update(table(modelClass), values, "id = ?", arrayOf(model.baseObjId.toString())) > 0
                ) {
                    true
                } else {
                    val rowId = db.insertOrThrow(table(modelClass), null, values)
                    setId(model, rowId)
                    true
                }
            } catch (e: android.database.SQLException) {
                false
            }
        }

        fun <T> findAll(modelClass: Class<T>): MutableList<T> {
            val fields = fields(modelClass)
            val result = ArrayList<T>()
            db(modelClass).query(table(modelClass), null, null, null, null, null, "id").use { c ->
                while (c.moveToNext()) {
                    val model = newInstance(modelClass)
                    for (f in fields) {
                        val i = c.getColumnIndex(f.name)
                        if (i >= 0) f.set(model, read(c, i, f.type))
                    }
                    setId(model, c.getLong(c.getColumnIndexOrThrow("id")))
                    result.add(model)
                }
            }
            return result
        }

        private fun setId(model: Any?, rowId: Long) {
            if (model is LitePalSupport) model.baseObjId = rowId
            val idField = allFields(model!!.javaClass).firstOrNull { it.name == "id" } ?: return
            idField.isAccessible = true
            when (idField.type) {
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> idField.set(model, rowId.toInt())
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> idField.set(model, rowId)
            }
        }

        private fun allFields(modelClass: Class<*>): List<Field> {
            val list = ArrayList<Field>()
            var c: Class<*>? = modelClass
            while (c != null && c != LitePalSupport::class.java && c != Any::class.java) {
                list.addAll(c.declaredFields)
                c = c.superclass
            }
            return list
        }

        private fun fields(modelClass: Class<*>): List<Field> = allFields(modelClass).filter { f ->
            !Modifier.isStatic(f.modifiers) && !Modifier.isTransient(f.modifiers) && !f.isSynthetic &&
                f.name != "id" && f.getAnnotation(Column::class.java)?.ignore != true && sqlType(f.type) != null
        }.onEach { it.isAccessible = true }

        // java.util.Date and char fields get no column here and are skipped, whereas LitePal
        // stores both.
        private fun sqlType(type: Class<*>): String? = when (type) {
            String::class.java -> "TEXT"
            ByteArray::class.java -> "BLOB"
            Float::class.javaPrimitiveType, Float::class.javaObjectType,
            Double::class.javaPrimitiveType, Double::class.javaObjectType -> "REAL"
            Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType,
            Int::class.javaPrimitiveType, Int::class.javaObjectType,
            Long::class.javaPrimitiveType, Long::class.javaObjectType,
            Short::class.javaPrimitiveType, Short::class.javaObjectType -> "INTEGER"
            else -> null
        }

        private fun read(c: Cursor, i: Int, type: Class<*>): Any? {
            if (c.isNull(i)) return if (type.isPrimitive) default(type) else null
            return when (type) {
                String::class.java -> c.getString(i)
                ByteArray::class.java -> c.getBlob(i)
                Float::class.javaPrimitiveType, Float::class.javaObjectType -> c.getFloat(i)
                Double::class.javaPrimitiveType, Double::class.javaObjectType -> c.getDouble(i)
                Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> c.getInt(i) != 0
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> c.getInt(i)
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> c.getLong(i)
                else -> c.getShort(i)
            }
        }

        private fun default(type: Class<*>): Any? = when (type) {
            Boolean::class.javaPrimitiveType -> false
            Int::class.javaPrimitiveType -> 0
            Long::class.javaPrimitiveType -> 0L
            Float::class.javaPrimitiveType -> 0f
            Double::class.javaPrimitiveType -> 0.0
            Short::class.javaPrimitiveType -> 0.toShort()
            Byte::class.javaPrimitiveType -> 0.toByte()
            Char::class.javaPrimitiveType -> 0.toChar()
            String::class.java -> ""
            else -> null
        }

        /** Uses the constructor with the fewest parameters, passing null, "", zero or false to each. */
        private fun <T> newInstance(modelClass: Class<T>): T {
            val ctor = modelClass.declaredConstructors.minByOrNull { it.parameterCount }
                ?: throw IllegalStateException("${modelClass.name} has no constructor")
            ctor.isAccessible = true
            @Suppress("UNCHECKED_CAST")
            return ctor.newInstance(*ctor.parameterTypes.map { default(it) }.toTypedArray()) as T
        }
    }
}
