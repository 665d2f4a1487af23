/*
 * Stores and reads MuscleBean rows in the `MuscleBean` table of a Room database, mapping each of
 * the nine fields to a column of the same name. Every operation runs through performSuspending on
 * the database given to the constructor: writes run on a writable connection inside a transaction,
 * and reads run read-only outside one. Inserts share one adapter that binds the fields by
 * position. Each read prepares its SQL, binds any arguments, looks up column positions by name,
 * then steps through the rows to build a list. Booleans are kept as integers 1 and 0 in both
 * directions.
 */
package com.ralbenex.database.dao

import androidx.compose.runtime.internal.StabilityInferred
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.ralbenex.database.bean.MuscleBean
import kotlin.reflect.KClass
import unnamed.MuscleDao

/**
 * Holds no state of its own beyond the database reference, so every call opens, uses and closes
 * its own statement inside the connection block.
 */
@StabilityInferred(parameters = 0)
public class MuscleDao_Impl(
    database: RoomDatabase,
) : MuscleDao {
    /**
     * Every method passes this database to performSuspending, which supplies the connection the
     * SQL runs on.
     */
    private val __db: RoomDatabase = database

    /**
     * INSERT OR REPLACE means a new row that collides with an existing row on a key or unique
     * constraint replaces that row instead of failing the insert.
     */
    private val __insertAdapterOfMuscleBean: EntityInsertAdapter<MuscleBean> = object :
        EntityInsertAdapter<MuscleBean>() {
        public override fun createQuery(): String =
            "INSERT OR REPLACE INTO `MuscleBean` (`id`,`small`,`big`,`viewNum`,`vip`,`className`,`name`,`isMan`,`isDomestic`) VALUES (?,?,?,?,?,?,?,?,?)"

        // The bind positions 1 to 9 must follow the column order written in createQuery. Adding,
        // removing or reordering a column means changing both places together, or values land in
        // the wrong columns.
        public override fun bind(statement: SQLiteStatement, entity: MuscleBean) {
            statement.bindLong(1, entity.id.toLong())
            statement.bindText(2, entity.small)
            statement.bindText(3, entity.big)
            statement.bindLong(4, entity.viewNum.toLong())
            statement.bindLong(5, entity.vip.toLong())
            statement.bindText(6, entity.className)
            statement.bindText(7, entity.name)
            // SQLite has no boolean type, so true is written as 1 and false as 0. The read methods
            // and the WHERE filters rely on this same encoding.
            val _tmp: Int = if (entity.isMan) 1 else 0
            statement.bindLong(8, _tmp.toLong())
            val _tmp_1: Int = if (entity.isDomestic) 1 else 0
            statement.bindLong(9, _tmp_1.toLong())
        }
    }

    /**
     * The flags ask for a writable connection inside a transaction. If one row in the list fails,
     * the whole batch is rolled back rather than half-written.
     */
    public override suspend fun insertAll(list: List<MuscleBean>): Unit = performSuspending(__db,
            false, true) { _connection ->
        __insertAdapterOfMuscleBean.insert(_connection, list)
    }

    /**
     * Returns every row in the table. An empty table gives an empty list, not null.
     */
    public override suspend fun getAll(): List<MuscleBean> {
        val _sql: String = "SELECT * FROM MuscleBean"
        // The flags ask for a read-only connection outside a transaction, which is enough for a
        // single SELECT.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Column positions are found by name, so they do not depend on the order in which
                // SELECT * returns columns. If a column is missing, this throws before any row is
                // read.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfSmall: Int = getColumnIndexOrThrow(_stmt, "small")
                val _columnIndexOfBig: Int = getColumnIndexOrThrow(_stmt, "big")
                val _columnIndexOfViewNum: Int = getColumnIndexOrThrow(_stmt, "viewNum")
                val _columnIndexOfVip: Int = getColumnIndexOrThrow(_stmt, "vip")
                val _columnIndexOfClassName: Int = getColumnIndexOrThrow(_stmt, "className")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfIsMan: Int = getColumnIndexOrThrow(_stmt, "isMan")
                val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")
                val _result: MutableList<MuscleBean> = mutableListOf()
                // step returns true while another row is available and false after the last one.
                // The loop therefore adds exactly one MuscleBean per row, in the order SQLite
                // returns them.
                while (_stmt.step()) {
                    val _item: MuscleBean
                    val _tmpId: Int
                    // Integer columns are read as Long and narrowed with toInt. A stored value
                    // outside the Int range keeps only its low 32 bits.
                    _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                    val _tmpSmall: String
                    _tmpSmall = _stmt.getText(_columnIndexOfSmall)
                    val _tmpBig: String
                    _tmpBig = _stmt.getText(_columnIndexOfBig)
                    val _tmpViewNum: Int
                    _tmpViewNum = _stmt.getLong(_columnIndexOfViewNum).toInt()
                    val _tmpVip: Int
                    _tmpVip = _stmt.getLong(_columnIndexOfVip).toInt()
                    val _tmpClassName: String
                    _tmpClassName = _stmt.getText(_columnIndexOfClassName)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpIsMan: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsMan).toInt()
                    // Any nonzero value counts as true, so a stored 2 would read as true, just
                    // like 1.
                    _tmpIsMan = _tmp != 0
                    val _tmpIsDomestic: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsDomestic).toInt()
                    _tmpIsDomestic = _tmp_1 != 0
                    // The constructor arguments are positional, so their order must match the
                    // MuscleBean constructor's parameter order.
                    _item = MuscleBean(_tmpId,_tmpSmall,_tmpBig,_tmpViewNum,_tmpVip,_tmpClassName,_tmpName,_tmpIsMan,_tmpIsDomestic)
                    _result.add(_item)
                }
                _result
            } finally {
                // The statement is closed in finally so it is released even if a column lookup or
                // a row read throws.
                _stmt.close()
            }
        }
    }

    /**
     * A single step runs the DELETE, which returns no rows. The table is emptied inside a
     * transaction, and an already empty table is left unchanged without error.
     */
    public override suspend fun deleteAll(): Unit {
        val _sql: String = "DELETE FROM MuscleBean"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes only rows where both conditions hold. For example, ("A", true) removes rows whose
     * className is exactly "A" and whose isDomestic is stored as 1; rows with className "A" and
     * isDomestic 0 remain.
     */
    public override suspend fun deleteByClassName(className: String, isDomestic: Boolean): Unit {
        val _sql: String = "DELETE FROM MuscleBean WHERE className = ? AND isDomestic = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Arguments are bound in the order of the placeholders in the SQL, here className
                // first and isDomestic second. That is the reverse of the order used by
                // getByDomesticAndClassName.
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, className)
                _argIndex = 2
                val _tmp: Int = if (isDomestic) 1 else 0
                _stmt.bindLong(_argIndex, _tmp.toLong())
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Filters on the stored 1 or 0, so false returns only rows written with isDomestic false. Row
     * mapping matches getAll.
     */
    public override suspend fun getByDomestic(isDomestic: Boolean): List<MuscleBean> {
        val _sql: String = "SELECT * FROM MuscleBean WHERE isDomestic = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                val _tmp: Int = if (isDomestic) 1 else 0
                // Arguments must be bound before the first step call, because stepping is what
                // runs the query with the bound values.
                _stmt.bindLong(_argIndex, _tmp.toLong())
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfSmall: Int = getColumnIndexOrThrow(_stmt, "small")
                val _columnIndexOfBig: Int = getColumnIndexOrThrow(_stmt, "big")
                val _columnIndexOfViewNum: Int = getColumnIndexOrThrow(_stmt, "viewNum")
                val _columnIndexOfVip: Int = getColumnIndexOrThrow(_stmt, "vip")
                val _columnIndexOfClassName: Int = getColumnIndexOrThrow(_stmt, "className")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfIsMan: Int = getColumnIndexOrThrow(_stmt, "isMan")
                val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")
                val _result: MutableList<MuscleBean> = mutableListOf()
                while (_stmt.step()) {
                    val _item: MuscleBean
                    val _tmpId: Int
                    _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                    val _tmpSmall: String
                    _tmpSmall = _stmt.getText(_columnIndexOfSmall)
                    val _tmpBig: String
                    _tmpBig = _stmt.getText(_columnIndexOfBig)
                    val _tmpViewNum: Int
                    _tmpViewNum = _stmt.getLong(_columnIndexOfViewNum).toInt()
                    val _tmpVip: Int
                    _tmpVip = _stmt.getLong(_columnIndexOfVip).toInt()
                    val _tmpClassName: String
                    _tmpClassName = _stmt.getText(_columnIndexOfClassName)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpIsMan: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsMan).toInt()
                    _tmpIsMan = _tmp_1 != 0
                    val _tmpIsDomestic: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsDomestic).toInt()
                    _tmpIsDomestic = _tmp_2 != 0
                    _item = MuscleBean(_tmpId,_tmpSmall,_tmpBig,_tmpViewNum,_tmpVip,_tmpClassName,_tmpName,_tmpIsMan,_tmpIsDomestic)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * The first placeholder takes the boolean and the second takes the name, matching this
     * method's parameter order. A className with no matching rows returns an empty list.
     */
    public override suspend fun getByDomesticAndClassName(isDomestic: Boolean, className: String):
            List<MuscleBean> {
        val _sql: String = "SELECT * FROM MuscleBean WHERE isDomestic = ? AND className = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                val _tmp: Int = if (isDomestic) 1 else 0
                // isDomestic is encoded as 1 or 0 here for the same reason as in the insert
                // adapter, so the filter compares like with like.
                _stmt.bindLong(_argIndex, _tmp.toLong())
                _argIndex = 2
                _stmt.bindText(_argIndex, className)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfSmall: Int = getColumnIndexOrThrow(_stmt, "small")
                val _columnIndexOfBig: Int = getColumnIndexOrThrow(_stmt, "big")
                val _columnIndexOfViewNum: Int = getColumnIndexOrThrow(_stmt, "viewNum")
                val _columnIndexOfVip: Int = getColumnIndexOrThrow(_stmt, "vip")
                val _columnIndexOfClassName: Int = getColumnIndexOrThrow(_stmt, "className")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfIsMan: Int = getColumnIndexOrThrow(_stmt, "isMan")
                val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")
                val _result: MutableList<MuscleBean> = mutableListOf()
                while (_stmt.step()) {
                    val _item: MuscleBean
                    val _tmpId: Int
                    _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                    val _tmpSmall: String
                    _tmpSmall = _stmt.getText(_columnIndexOfSmall)
                    val _tmpBig: String
                    _tmpBig = _stmt.getText(_columnIndexOfBig)
                    val _tmpViewNum: Int
                    _tmpViewNum = _stmt.getLong(_columnIndexOfViewNum).toInt()
                    val _tmpVip: Int
                    _tmpVip = _stmt.getLong(_columnIndexOfVip).toInt()
                    val _tmpClassName: String
                    _tmpClassName = _stmt.getText(_columnIndexOfClassName)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpIsMan: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsMan).toInt()
                    _tmpIsMan = _tmp_1 != 0
                    val _tmpIsDomestic: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsDomestic).toInt()
                    _tmpIsDomestic = _tmp_2 != 0
                    _item = MuscleBean(_tmpId,_tmpSmall,_tmpBig,_tmpViewNum,_tmpVip,_tmpClassName,_tmpName,_tmpIsMan,_tmpIsDomestic)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Room queries this to learn which type converters the DAO depends on.
     */
    public companion object {
        /**
         * Returns an empty list because every column maps directly to Int, String or Boolean
         * through the integer encoding, so no converter class is needed.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
