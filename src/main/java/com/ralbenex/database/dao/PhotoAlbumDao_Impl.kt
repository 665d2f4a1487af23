/*
 * Maps rows of the PhotoAlbum and PhotoBean tables to and from Kotlin objects for the
 * PhotoAlbumDao interface, using the connections of a RoomDatabase. Writes of whole entities go
 * through six adapters built once in init. Each adapter pairs one SQL statement with a bind
 * routine that copies entity fields into numbered parameters. Other writes and all reads prepare a
 * statement per call, bind their arguments from index 1 in order, step it and close it. Blocking
 * methods run inside performBlocking. Flow methods run inside createFlow, which re-runs the query
 * whenever a listed table changes. The paging source re-runs a LIMIT/OFFSET form of the album
 * query. Reading albums together with their photos makes two passes over the album rows, with a
 * relation fetch in between that fills per-album photo lists keyed by uid.
 */
package com.ralbenex.database.dao

import androidx.collection.LongSparseArray
import androidx.paging.PagingSource
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.coroutines.createFlow
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchLongSparseArray
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralbenex.database.bean.PhotoAlbum
import com.ralbenex.database.bean.PhotoBean
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass
import unnamed.AlbumWithPhotos

/**
 * Implements the PhotoAlbumDao methods against the RoomDatabase passed in, holding no state beyond
 * that database and the adapters made in init. Every write runs through performBlocking with its
 * read-only flag false and its transaction flag true, so an exception inside a multi-row call ends
 * the transaction without committing it. One-shot reads pass read-only true and no transaction,
 * except the album-with-photos read, which needs one.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName")
public class PhotoAlbumDao_Impl(
  __db: RoomDatabase,
) : PhotoAlbumDao {
  /**
   * Database whose connections every method borrows; the Flow and paging helpers also use it to
   * learn when a table has been written.
   */
  private val __db: RoomDatabase

  /**
   * Insert statement and bindings for all eleven PhotoAlbum columns; insertAlbum uses it and gets
   * back one row ID per album.
   */
  private val __insertAdapterOfPhotoAlbum: EntityInsertAdapter<PhotoAlbum>
  /**
   * Insert statement and bindings for all six PhotoBean columns; both insertPhoto overloads use
   * it, the list one returning row IDs and the vararg one discarding them.
   */
  private val __insertAdapterOfPhotoBean: EntityInsertAdapter<PhotoBean>
  /**
   * Deletes by primary key: only the uid of each passed album is bound, so every other field of
   * the object is ignored.
   */
  private val __deleteAdapterOfPhotoAlbum: EntityDeleteOrUpdateAdapter<PhotoAlbum>
  /**
   * Same uid-only delete for photos, used by both deletePhoto overloads.
   */
  private val __deleteAdapterOfPhotoBean: EntityDeleteOrUpdateAdapter<PhotoBean>
  /**
   * Rewrites every PhotoAlbum column of the row whose uid matches the entity, so any stale field
   * in the passed object overwrites the stored value.
   */
  private val __updateAdapterOfPhotoAlbum: EntityDeleteOrUpdateAdapter<PhotoAlbum>
  /**
   * Full-row update for photos matched by uid, shared by both updatePhoto overloads.
   */
  private val __updateAdapterOfPhotoBean: EntityDeleteOrUpdateAdapter<PhotoBean>
  /**
   * Assigns the database first and then builds each adapter; the adapters hold only SQL text and
   * bind code and receive a connection each time they run.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfPhotoAlbum = object : EntityInsertAdapter<PhotoAlbum>() {
      // OR ABORT turns a constraint conflict into an exception for the statement. nullif(?, 0)
      // stores a uid of 0 as NULL and leaves the key to the table's own rule, while any other uid
      // is written as given: uid 0 becomes NULL, uid 7 stays 7.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `PhotoAlbum` (`uid`,`album_name`,`is_lock`,`password`,`sort_type`,`modification_thumb_id`,`shooting_thumb_id`,`photos_count`,`modification_max_time`,`shooting_thumb_max_time`,`create_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      // Parameter positions must follow the column list in createQuery, from uid at 1 to
      // create_time at 11, so adding a column means changing both in step.
      protected override fun bind(statement: SQLiteStatement, entity: PhotoAlbum) {
        statement.bindLong(1, entity.uid.toLong())
        statement.bindText(2, entity.albumName)
        // isLock goes in as 1 or 0, and every reader below turns any non-zero value back into
        // true.
        val _tmp: Int = if (entity.isLock) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        // password is the only field these bind routines treat as nullable, so it alone gets a
        // bindNull branch; a null password is stored as SQL NULL rather than as text.
        val _tmpPassword: String? = entity.password
        if (_tmpPassword == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpPassword)
        }
        statement.bindLong(5, entity.sortType.toLong())
        // Thumb ids and photos_count are Int fields widened with toLong, because binding takes a
        // Long.
        statement.bindLong(6, entity.modificationThumbId.toLong())
        statement.bindLong(7, entity.shootingThumbId.toLong())
        statement.bindLong(8, entity.photosCount.toLong())
        // The three time values are already Long and are bound without conversion.
        statement.bindLong(9, entity.modificationMaxTime)
        statement.bindLong(10, entity.shootingMaxTime)
        statement.bindLong(11, entity.createTime)
      }
    }
    this.__insertAdapterOfPhotoBean = object : EntityInsertAdapter<PhotoBean>() {
      // Same zero-to-NULL rule for uid as the album insert. album_id is written as a plain number,
      // so a photo can be stored with album_id 0, which the duplicate-removal queries treat as a
      // group of its own.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `PhotoBean` (`uid`,`name`,`album_id`,`modification_time`,`shooting_time`,`path`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PhotoBean) {
        // A photo with uid 0 is inserted with a NULL key, so a new PhotoBean can be built with uid
        // 0 before its key exists.
        statement.bindLong(1, entity.uid.toLong())
        statement.bindText(2, entity.name)
        statement.bindLong(3, entity.albumId.toLong())
        statement.bindLong(4, entity.modificationTime)
        statement.bindLong(5, entity.shootingTime)
        statement.bindText(6, entity.path)
      }
    }
    this.__deleteAdapterOfPhotoAlbum = object : EntityDeleteOrUpdateAdapter<PhotoAlbum>() {
      // A uid with no matching row deletes nothing and adds 0 to the count that handleMultiple
      // returns.
      protected override fun createQuery(): String = "DELETE FROM `PhotoAlbum` WHERE `uid` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PhotoAlbum) {
        // Only the key is bound; name, password and the other fields of the passed album play no
        // part in the match.
        statement.bindLong(1, entity.uid.toLong())
      }
    }
    this.__deleteAdapterOfPhotoBean = object : EntityDeleteOrUpdateAdapter<PhotoBean>() {
      // Photo delete matched on uid alone, so two objects with the same uid delete the same row.
      protected override fun createQuery(): String = "DELETE FROM `PhotoBean` WHERE `uid` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PhotoBean) {
        statement.bindLong(1, entity.uid.toLong())
      }
    }
    this.__updateAdapterOfPhotoAlbum = object : EntityDeleteOrUpdateAdapter<PhotoAlbum>() {
      // Parameter 1 sets uid and parameter 12 selects the row, both from the same entity uid, so
      // this adapter never changes a row's key. OR ABORT makes a constraint violation throw
      // instead of being ignored.
      protected override fun createQuery(): String = "UPDATE OR ABORT `PhotoAlbum` SET `uid` = ?,`album_name` = ?,`is_lock` = ?,`password` = ?,`sort_type` = ?,`modification_thumb_id` = ?,`shooting_thumb_id` = ?,`photos_count` = ?,`modification_max_time` = ?,`shooting_thumb_max_time` = ?,`create_time` = ? WHERE `uid` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PhotoAlbum) {
        // Binding order mirrors the insert adapter for positions 1 to 11, so the two must be
        // edited together when a column changes.
        statement.bindLong(1, entity.uid.toLong())
        statement.bindText(2, entity.albumName)
        val _tmp: Int = if (entity.isLock) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        val _tmpPassword: String? = entity.password
        if (_tmpPassword == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpPassword)
        }
        statement.bindLong(5, entity.sortType.toLong())
        statement.bindLong(6, entity.modificationThumbId.toLong())
        statement.bindLong(7, entity.shootingThumbId.toLong())
        statement.bindLong(8, entity.photosCount.toLong())
        statement.bindLong(9, entity.modificationMaxTime)
        statement.bindLong(10, entity.shootingMaxTime)
        statement.bindLong(11, entity.createTime)
        // Second binding of uid, for the WHERE clause. An unbound parameter is NULL in SQLite, so
        // without this line `uid = NULL` would match no row and the update would do nothing
        // without any error.
        statement.bindLong(12, entity.uid.toLong())
      }
    }
    this.__updateAdapterOfPhotoBean = object : EntityDeleteOrUpdateAdapter<PhotoBean>() {
      // Seven parameters: six SET values in column order, then uid again for the WHERE clause.
      protected override fun createQuery(): String = "UPDATE OR ABORT `PhotoBean` SET `uid` = ?,`name` = ?,`album_id` = ?,`modification_time` = ?,`shooting_time` = ?,`path` = ? WHERE `uid` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PhotoBean) {
        statement.bindLong(1, entity.uid.toLong())
        statement.bindText(2, entity.name)
        statement.bindLong(3, entity.albumId.toLong())
        statement.bindLong(4, entity.modificationTime)
        statement.bindLong(5, entity.shootingTime)
        statement.bindText(6, entity.path)
        // Index 7 is the WHERE key; it reuses entity.uid, so a photo is always updated in place
        // under its own uid.
        statement.bindLong(7, entity.uid.toLong())
      }
    }
  }

  /**
   * Inserts the albums and returns their row IDs in argument order, one per album.
   */
  public override fun insertAlbum(vararg album: PhotoAlbum): LongArray {
    // The flags false and true open a writable connection inside a transaction, so if any insert
    // aborts, the exception propagates and none of the albums from this call are committed.
    return performBlocking(__db, false, true) { _connection ->
      val _result: LongArray = __insertAdapterOfPhotoAlbum.insertAndReturnIdsArray(_connection,
          album)
      _result
    }
  }

  /**
   * List counterpart for photos: returns one row ID per element, in list order; an empty list
   * gives an empty array.
   */
  public override fun insertPhoto(list: List<PhotoBean>): LongArray {
    return performBlocking(__db, false, true) { _connection ->
      val _result: LongArray = __insertAdapterOfPhotoBean.insertAndReturnIdsArray(_connection, list)
      _result
    }
  }

  /**
   * Deletes albums by uid only; the changed-row count from handleMultiple is dropped because this
   * method returns Unit.
   */
  public override fun deleteAlbum(vararg album: PhotoAlbum): Unit = performBlocking(__db, false,
      true) { _connection ->
    __deleteAdapterOfPhotoAlbum.handleMultiple(_connection, album)
  }

  /**
   * Returns how many rows were actually deleted. A uid repeated in the list counts once, because
   * its second delete finds no row: uids [3, 3, 9], with both rows present, return 2.
   */
  public override fun deletePhoto(list: List<PhotoBean>): Int = performBlocking(__db, false, true)
      { _connection ->
    var _result: Int = 0
    // handleMultiple runs the delete once per element and sums the changed-row counts; the result
    // starts at 0, so an empty list returns 0.
    _result += __deleteAdapterOfPhotoBean.handleMultiple(_connection, list)
    _result
  }

  /**
   * Vararg form of the delete, with the same uid-only matching and no count returned.
   */
  public override fun deletePhoto(vararg bean: PhotoBean): Unit = performBlocking(__db, false,
      true) { _connection ->
    __deleteAdapterOfPhotoBean.handleMultiple(_connection, bean)
  }

  /**
   * Removes album-0 photos whose path is also stored under some non-zero album_id. Example: '/a'
   * in albums 0 and 5 and '/b' only in album 0; the album-0 '/a' row goes, while the album-5 '/a'
   * row and '/b' stay. GROUP BY in the subquery only collapses repeated paths and does not change
   * which rows match.
   */
  public override fun deleteDuplicatesPhotosOne(): Unit {
    val _sql: String = "DELETE FROM PhotoBean WHERE  album_id =0 AND  path IN (SELECT path  FROM PhotoBean WHERE  album_id !=0  GROUP BY  path )"
    performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // One step runs the DELETE to completion; a data-changing statement returns no rows, so
        // the Boolean result is not needed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Within album 0 only, keeps the lowest-uid row of each path that appears more than once and
   * deletes the rest. Example: album-0 rows with uids 4, 7 and 9 share path '/a'; 7 and 9 are
   * deleted and 4 stays. A path with a single album-0 row is untouched, and rows in other albums
   * are ignored by both subqueries.
   */
  public override fun deleteDuplicatesPhotosTwo(): Unit {
    val _sql: String =
        "DELETE FROM PhotoBean WHERE album_id=0 AND path IN (SELECT path FROM PhotoBean WHERE album_id =0 GROUP BY path HAVING COUNT(path) >1) " +
            " AND uid NOT IN (SELECT MIN(uid) FROM PhotoBean WHERE album_id =0 GROUP BY path HAVING COUNT(path) >1)"
    performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every photo row whose path is in the list, across all albums at once. The SQL text is
   * built per call because the number of placeholders equals the list size: ['/a', '/b'] gives `IN
   * (?,?)`.
   */
  public override fun deletePhotosByPath(list: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM PhotoBean WHERE  path IN (")
    val _inputSize: Int = list.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders are 1-based; the loop binds the paths in list order, so '/a' goes to 1 and
        // '/b' to 2, matching the placeholders appended above.
        var _argIndex: Int = 1
        for (_item: String in list) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // The statement is stepped once, after every path is bound, so all listed paths go in a
        // single DELETE.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Writes every field of each album over its stored row, matched by uid; an album whose uid has
   * no row changes nothing and raises no error.
   */
  public override fun updateAlbum(vararg album: PhotoAlbum): Unit = performBlocking(__db, false,
      true) { _connection ->
    __updateAdapterOfPhotoAlbum.handleMultiple(_connection, album)
  }

  /**
   * Moves every photo from oldAlbumId to newAlbumId in one statement. The SET value newAlbumId is
   * parameter 1 and the WHERE value oldAlbumId is parameter 2, the reverse of the method's
   * argument order. Example: (3, 0) turns album_id 3 into 0, and an oldAlbumId with no photos
   * changes nothing.
   */
  public override fun updatePhotoAlbumId(oldAlbumId: Int, newAlbumId: Int): Unit {
    val _sql: String = "UPDATE PhotoBean SET album_id = (?) WHERE album_id= (?)"
    performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Parameter positions follow their order in the SQL text, not the method signature, so
        // swapping these two bindings would move photos the other way.
        _stmt.bindLong(_argIndex, newAlbumId.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, oldAlbumId.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Full-row update of each photo by uid, through the same adapter as the list overload.
   */
  public override fun updatePhoto(vararg bean: PhotoBean): Unit = performBlocking(__db, false,
      true) { _connection ->
    __updateAdapterOfPhotoBean.handleMultiple(_connection, bean)
  }

  /**
   * List overload of the photo update; an empty list runs no UPDATE but still passes through a
   * write transaction.
   */
  public override fun updatePhoto(list: List<PhotoBean>): Unit = performBlocking(__db, false,
      true) { _connection ->
    __updateAdapterOfPhotoBean.handleMultiple(_connection, list)
  }

  /**
   * Sets photos_count, modification_thumb_id and shooting_thumb_id to -1 on every album that owns
   * at least one photo whose path is in the list; the albums' other fields stay as they are.
   * Example: '/a' stored in albums 2 and 5 marks both. Because the inner SELECT reads PhotoBean,
   * calling this after deletePhotosByPath with the same list would find no album to mark.
   */
  public override fun setToDirtyDataByPath(list: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE PhotoAlbum SET photos_count = -1 ,modification_thumb_id = -1,shooting_thumb_id=-1  WHERE uid in (SELECT album_id FROM PhotoBean WHERE path IN (")
    val _inputSize: Int = list.size
    appendPlaceholders(_stringBuilder, _inputSize)
    // Two closing parentheses: one ends the IN list of paths, the other ends the album_id
    // subquery.
    _stringBuilder.append("))")
    val _sql: String = _stringBuilder.toString()
    performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Paths are bound from index 1 in list order, the same way as in deletePhotosByPath.
        for (_item: String in list) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a Flow that runs SELECT * when collected and again whenever PhotoAlbum is written;
   * writes to PhotoBean alone do not trigger it. Each emission is a new list of all albums in
   * whatever order SQLite returns them, since the query has no ORDER BY.
   */
  public override fun getAlbumsFlow(): Flow<List<PhotoAlbum>> {
    val _sql: String = "SELECT * FROM PhotoAlbum"
    // The false argument means the query runs without a transaction.
    return createFlow(__db, false, arrayOf("PhotoAlbum")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name once per run, before stepping, so the reads below do not
        // depend on the table's column order; a missing column throws here rather than in the
        // middle of the loop.
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfAlbumName: Int = getColumnIndexOrThrow(_stmt, "album_name")
        val _columnIndexOfIsLock: Int = getColumnIndexOrThrow(_stmt, "is_lock")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfSortType: Int = getColumnIndexOrThrow(_stmt, "sort_type")
        val _columnIndexOfModificationThumbId: Int = getColumnIndexOrThrow(_stmt,
            "modification_thumb_id")
        val _columnIndexOfShootingThumbId: Int = getColumnIndexOrThrow(_stmt, "shooting_thumb_id")
        val _columnIndexOfPhotosCount: Int = getColumnIndexOrThrow(_stmt, "photos_count")
        val _columnIndexOfModificationMaxTime: Int = getColumnIndexOrThrow(_stmt, "modification_max_time")
        val _columnIndexOfShootingMaxTime: Int = getColumnIndexOrThrow(_stmt, "shooting_thumb_max_time")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _result: MutableList<PhotoAlbum> = mutableListOf()
        // Each step moves to the next row, and false ends the loop, so an empty table yields an
        // empty list, never null.
        while (_stmt.step()) {
          val _item: PhotoAlbum
          val _tmpUid: Int
          // uid is read as Long and narrowed to Int to fit the field, so a stored value above
          // Int.MAX_VALUE would wrap.
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpAlbumName: String
          _tmpAlbumName = _stmt.getText(_columnIndexOfAlbumName)
          val _tmpIsLock: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLock).toInt()
          // Any non-zero stored value reads back as true: 1 gives true, 0 gives false, 2 gives
          // true.
          _tmpIsLock = _tmp != 0
          val _tmpPassword: String?
          if (_stmt.isNull(_columnIndexOfPassword)) {
            _tmpPassword = null
          } else {
            _tmpPassword = _stmt.getText(_columnIndexOfPassword)
          }
          val _tmpSortType: Int
          _tmpSortType = _stmt.getLong(_columnIndexOfSortType).toInt()
          val _tmpModificationThumbId: Int
          _tmpModificationThumbId = _stmt.getLong(_columnIndexOfModificationThumbId).toInt()
          val _tmpShootingThumbId: Int
          _tmpShootingThumbId = _stmt.getLong(_columnIndexOfShootingThumbId).toInt()
          val _tmpPhotosCount: Int
          _tmpPhotosCount = _stmt.getLong(_columnIndexOfPhotosCount).toInt()
          val _tmpModificationMaxTime: Long
          _tmpModificationMaxTime = _stmt.getLong(_columnIndexOfModificationMaxTime)
          val _tmpShootingMaxTime: Long
          _tmpShootingMaxTime = _stmt.getLong(_columnIndexOfShootingMaxTime)
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          // Constructor arguments are positional and must follow PhotoAlbum's parameter order; a
          // new column needs a matching argument here and in every other album reader in this
          // class.
          _item =
              PhotoAlbum(_tmpUid,_tmpAlbumName,_tmpIsLock,_tmpPassword,_tmpSortType,_tmpModificationThumbId,_tmpShootingThumbId,_tmpPhotosCount,_tmpModificationMaxTime,_tmpShootingMaxTime,_tmpCreateTime)
          _result.add(_item)
        }
        // The try block's value is the list, and the finally block closes the statement after the
        // list is complete but before it reaches the Flow.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Pages over all albums. LimitOffsetPagingSource runs a count and LIMIT/OFFSET versions of this
   * query, calls convertRows with each page's query, and invalidates itself when PhotoAlbum
   * changes.
   */
  public override fun getAlbumPagingSource(): PagingSource<Int, PhotoAlbum> {
    val _sql: String = "SELECT * FROM PhotoAlbum"
    return object : LimitOffsetPagingSource<PhotoAlbum>(RoomRawQuery(_sql), __db, "PhotoAlbum") {
      /**
       * Flags true and false give a read-only connection with no transaction. This is a suspend
       * call, so unlike performBlocking it does not block the calling thread.
       */
      protected override suspend fun convertRows(query: RoomRawQuery, itemCount: Int): List<PhotoAlbum> = performSuspending(__db, true, false) { _connection ->
        // The paged query carries its own LIMIT/OFFSET arguments.
        val _stmt: SQLiteStatement = _connection.prepare(query.sql)
        // Binding happens before the first step, so each page's rows start at the offset this
        // query carries.
        query.getBindingFunction().invoke(_stmt)
        try {
          val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
          val _columnIndexOfAlbumName: Int = getColumnIndexOrThrow(_stmt, "album_name")
          val _columnIndexOfIsLock: Int = getColumnIndexOrThrow(_stmt, "is_lock")
          val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
          val _columnIndexOfSortType: Int = getColumnIndexOrThrow(_stmt, "sort_type")
          val _columnIndexOfModificationThumbId: Int = getColumnIndexOrThrow(_stmt,
              "modification_thumb_id")
          val _columnIndexOfShootingThumbId: Int = getColumnIndexOrThrow(_stmt, "shooting_thumb_id")
          val _columnIndexOfPhotosCount: Int = getColumnIndexOrThrow(_stmt, "photos_count")
          val _columnIndexOfModificationMaxTime: Int =
              getColumnIndexOrThrow(_stmt, "modification_max_time")
          val _columnIndexOfShootingMaxTime: Int = getColumnIndexOrThrow(_stmt,
              "shooting_thumb_max_time")
          val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
          val _result: MutableList<PhotoAlbum> = mutableListOf()
          // Rows are mapped exactly as in getAlbumsFlow, so a change to PhotoAlbum's columns must
          // be repeated here.
          while (_stmt.step()) {
            val _item: PhotoAlbum
            val _tmpUid: Int
            _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
            val _tmpAlbumName: String
            _tmpAlbumName = _stmt.getText(_columnIndexOfAlbumName)
            val _tmpIsLock: Boolean
            val _tmp: Int
            _tmp = _stmt.getLong(_columnIndexOfIsLock).toInt()
            _tmpIsLock = _tmp != 0
            val _tmpPassword: String?
            if (_stmt.isNull(_columnIndexOfPassword)) {
              _tmpPassword = null
            } else {
              _tmpPassword = _stmt.getText(_columnIndexOfPassword)
            }
            val _tmpSortType: Int
            _tmpSortType = _stmt.getLong(_columnIndexOfSortType).toInt()
            val _tmpModificationThumbId: Int
            _tmpModificationThumbId = _stmt.getLong(_columnIndexOfModificationThumbId).toInt()
            val _tmpShootingThumbId: Int
            _tmpShootingThumbId = _stmt.getLong(_columnIndexOfShootingThumbId).toInt()
            val _tmpPhotosCount: Int
            _tmpPhotosCount = _stmt.getLong(_columnIndexOfPhotosCount).toInt()
            val _tmpModificationMaxTime: Long
            _tmpModificationMaxTime = _stmt.getLong(_columnIndexOfModificationMaxTime)
            val _tmpShootingMaxTime: Long
            _tmpShootingMaxTime = _stmt.getLong(_columnIndexOfShootingMaxTime)
            val _tmpCreateTime: Long
            _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
            _item =
                PhotoAlbum(_tmpUid,_tmpAlbumName,_tmpIsLock,_tmpPassword,_tmpSortType,_tmpModificationThumbId,_tmpShootingThumbId,_tmpPhotosCount,_tmpModificationMaxTime,_tmpShootingMaxTime,_tmpCreateTime)
            _result.add(_item)
          }
          _result
        } finally {
          _stmt.close()
        }
      }
    }
  }

  /**
   * Lists each path once: the subquery picks the lowest uid for each path and only that row is
   * kept, with the newest modification_time first. Example: '/a' with uid 2 in album 0 and uid 8
   * in album 4 returns only uid 2, so the album_id returned is whichever album holds uid 2.
   * Re-emits on every PhotoBean write.
   */
  public override fun findAllPhotosByModificationTime(): Flow<List<PhotoBean>> {
    val _sql: String =
        "SELECT * FROM PhotoBean WHERE  uid in (SELECT MIN(uid) FROM PhotoBean  GROUP BY path )  ORDER BY modification_time DESC"
    // Only PhotoBean is watched; album writes do not re-run this list.
    return createFlow(__db, false, arrayOf("PhotoBean")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAlbumId: Int = getColumnIndexOrThrow(_stmt, "album_id")
        val _columnIndexOfModificationTime: Int = getColumnIndexOrThrow(_stmt, "modification_time")
        val _columnIndexOfShootingTime: Int = getColumnIndexOrThrow(_stmt, "shooting_time")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _result: MutableList<PhotoBean> = mutableListOf()
        while (_stmt.step()) {
          val _item: PhotoBean
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAlbumId: Int
          _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId).toInt()
          val _tmpModificationTime: Long
          _tmpModificationTime = _stmt.getLong(_columnIndexOfModificationTime)
          val _tmpShootingTime: Long
          _tmpShootingTime = _stmt.getLong(_columnIndexOfShootingTime)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          _item =
              PhotoBean(_tmpUid,_tmpName,_tmpAlbumId,_tmpModificationTime,_tmpShootingTime,_tmpPath)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same one-row-per-path choice as the modification-time list, ordered by shooting_time, newest
   * first; rows with equal times have no fixed order between them.
   */
  public override fun findAllPhotosByShootingTime(): Flow<List<PhotoBean>> {
    val _sql: String =
        "SELECT * FROM PhotoBean WHERE  uid in (SELECT MIN(uid) FROM PhotoBean  GROUP BY path )  ORDER BY shooting_time DESC "
    return createFlow(__db, false, arrayOf("PhotoBean")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAlbumId: Int = getColumnIndexOrThrow(_stmt, "album_id")
        val _columnIndexOfModificationTime: Int = getColumnIndexOrThrow(_stmt, "modification_time")
        val _columnIndexOfShootingTime: Int = getColumnIndexOrThrow(_stmt, "shooting_time")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _result: MutableList<PhotoBean> = mutableListOf()
        while (_stmt.step()) {
          val _item: PhotoBean
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAlbumId: Int
          _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId).toInt()
          val _tmpModificationTime: Long
          _tmpModificationTime = _stmt.getLong(_columnIndexOfModificationTime)
          val _tmpShootingTime: Long
          _tmpShootingTime = _stmt.getLong(_columnIndexOfShootingTime)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          _item =
              PhotoBean(_tmpUid,_tmpName,_tmpAlbumId,_tmpModificationTime,_tmpShootingTime,_tmpPath)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the first album whose album_name equals name, or null when none does. If several
   * albums share a name, the query does not fix which one comes first.
   */
  public override fun findPhotoAlbum(name: String): PhotoAlbum? {
    val _sql: String = "SELECT * FROM PhotoAlbum WHERE album_name=(?)"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfAlbumName: Int = getColumnIndexOrThrow(_stmt, "album_name")
        val _columnIndexOfIsLock: Int = getColumnIndexOrThrow(_stmt, "is_lock")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfSortType: Int = getColumnIndexOrThrow(_stmt, "sort_type")
        val _columnIndexOfModificationThumbId: Int = getColumnIndexOrThrow(_stmt,
            "modification_thumb_id")
        val _columnIndexOfShootingThumbId: Int = getColumnIndexOrThrow(_stmt, "shooting_thumb_id")
        val _columnIndexOfPhotosCount: Int = getColumnIndexOrThrow(_stmt, "photos_count")
        val _columnIndexOfModificationMaxTime: Int = getColumnIndexOrThrow(_stmt, "modification_max_time")
        val _columnIndexOfShootingMaxTime: Int = getColumnIndexOrThrow(_stmt, "shooting_thumb_max_time")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _result: PhotoAlbum?
        if (_stmt.step()) {
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpAlbumName: String
          _tmpAlbumName = _stmt.getText(_columnIndexOfAlbumName)
          val _tmpIsLock: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLock).toInt()
          _tmpIsLock = _tmp != 0
          val _tmpPassword: String?
          if (_stmt.isNull(_columnIndexOfPassword)) {
            _tmpPassword = null
          } else {
            _tmpPassword = _stmt.getText(_columnIndexOfPassword)
          }
          val _tmpSortType: Int
          _tmpSortType = _stmt.getLong(_columnIndexOfSortType).toInt()
          val _tmpModificationThumbId: Int
          _tmpModificationThumbId = _stmt.getLong(_columnIndexOfModificationThumbId).toInt()
          val _tmpShootingThumbId: Int
          _tmpShootingThumbId = _stmt.getLong(_columnIndexOfShootingThumbId).toInt()
          val _tmpPhotosCount: Int
          _tmpPhotosCount = _stmt.getLong(_columnIndexOfPhotosCount).toInt()
          val _tmpModificationMaxTime: Long
          _tmpModificationMaxTime = _stmt.getLong(_columnIndexOfModificationMaxTime)
          val _tmpShootingMaxTime: Long
          _tmpShootingMaxTime = _stmt.getLong(_columnIndexOfShootingMaxTime)
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          _result =
              PhotoAlbum(_tmpUid,_tmpAlbumName,_tmpIsLock,_tmpPassword,_tmpSortType,_tmpModificationThumbId,_tmpShootingThumbId,_tmpPhotosCount,_tmpModificationMaxTime,_tmpShootingMaxTime,_tmpCreateTime)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same lookup as findPhotoAlbum, with the same binding and mapping; only the whitespace
   * in the SQL differs, so both return the same album for the same name.
   */
  public override fun findAlbumByName(name: String): PhotoAlbum? {
    val _sql: String = "SELECT * FROM PhotoAlbum WHERE album_name= (?)  "
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfAlbumName: Int = getColumnIndexOrThrow(_stmt, "album_name")
        val _columnIndexOfIsLock: Int = getColumnIndexOrThrow(_stmt, "is_lock")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfSortType: Int = getColumnIndexOrThrow(_stmt, "sort_type")
        val _columnIndexOfModificationThumbId: Int = getColumnIndexOrThrow(_stmt,
            "modification_thumb_id")
        val _columnIndexOfShootingThumbId: Int = getColumnIndexOrThrow(_stmt, "shooting_thumb_id")
        val _columnIndexOfPhotosCount: Int = getColumnIndexOrThrow(_stmt, "photos_count")
        val _columnIndexOfModificationMaxTime: Int =
            getColumnIndexOrThrow(_stmt, "modification_max_time")
        val _columnIndexOfShootingMaxTime: Int = getColumnIndexOrThrow(_stmt,
            "shooting_thumb_max_time")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _result: PhotoAlbum?
        if (_stmt.step()) {
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpAlbumName: String
          _tmpAlbumName = _stmt.getText(_columnIndexOfAlbumName)
          val _tmpIsLock: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLock).toInt()
          _tmpIsLock = _tmp != 0
          val _tmpPassword: String?
          if (_stmt.isNull(_columnIndexOfPassword)) {
            _tmpPassword = null
          } else {
            _tmpPassword = _stmt.getText(_columnIndexOfPassword)
          }
          val _tmpSortType: Int
          _tmpSortType = _stmt.getLong(_columnIndexOfSortType).toInt()
          val _tmpModificationThumbId: Int
          _tmpModificationThumbId = _stmt.getLong(_columnIndexOfModificationThumbId).toInt()
          val _tmpShootingThumbId: Int
          _tmpShootingThumbId = _stmt.getLong(_columnIndexOfShootingThumbId).toInt()
          val _tmpPhotosCount: Int
          _tmpPhotosCount = _stmt.getLong(_columnIndexOfPhotosCount).toInt()
          val _tmpModificationMaxTime: Long
          _tmpModificationMaxTime = _stmt.getLong(_columnIndexOfModificationMaxTime)
          val _tmpShootingMaxTime: Long
          _tmpShootingMaxTime = _stmt.getLong(_columnIndexOfShootingMaxTime)
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          _result =
              PhotoAlbum(_tmpUid,_tmpAlbumName,_tmpIsLock,_tmpPassword,_tmpSortType,_tmpModificationThumbId,_tmpShootingThumbId,_tmpPhotosCount,_tmpModificationMaxTime,_tmpShootingMaxTime,_tmpCreateTime)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds a photo by album and path together; id here is an album_id, not a uid. Returns the first
   * matching row, or null.
   */
  public override fun findPhoto(id: Int, path: String): PhotoBean? {
    val _sql: String = "SELECT * FROM PhotoBean  WHERE album_id= (?) AND path=(?)"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // album_id is parameter 1 and path is parameter 2, in the order they appear in the WHERE
        // clause.
        _stmt.bindLong(_argIndex, id.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, path)
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAlbumId: Int = getColumnIndexOrThrow(_stmt, "album_id")
        val _columnIndexOfModificationTime: Int = getColumnIndexOrThrow(_stmt, "modification_time")
        val _columnIndexOfShootingTime: Int = getColumnIndexOrThrow(_stmt, "shooting_time")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _result: PhotoBean?
        if (_stmt.step()) {
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAlbumId: Int
          _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId).toInt()
          val _tmpModificationTime: Long
          _tmpModificationTime = _stmt.getLong(_columnIndexOfModificationTime)
          val _tmpShootingTime: Long
          _tmpShootingTime = _stmt.getLong(_columnIndexOfShootingTime)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          _result =
              PhotoBean(_tmpUid,_tmpName,_tmpAlbumId,_tmpModificationTime,_tmpShootingTime,_tmpPath)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow of one album's photos, newest shooting_time first. The id is bound on every run, and a
   * PhotoBean write in any album re-runs the query.
   */
  public override fun findPhotosByShootingTime(id: Int): Flow<List<PhotoBean>> {
    val _sql: String = "SELECT * FROM PhotoBean WHERE album_id = (?) ORDER BY shooting_time DESC"
    return createFlow(__db, false, arrayOf("PhotoBean")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAlbumId: Int = getColumnIndexOrThrow(_stmt, "album_id")
        val _columnIndexOfModificationTime: Int = getColumnIndexOrThrow(_stmt, "modification_time")
        val _columnIndexOfShootingTime: Int = getColumnIndexOrThrow(_stmt, "shooting_time")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _result: MutableList<PhotoBean> = mutableListOf()
        while (_stmt.step()) {
          val _item: PhotoBean
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAlbumId: Int
          _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId).toInt()
          val _tmpModificationTime: Long
          _tmpModificationTime = _stmt.getLong(_columnIndexOfModificationTime)
          val _tmpShootingTime: Long
          _tmpShootingTime = _stmt.getLong(_columnIndexOfShootingTime)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          _item =
              PhotoBean(_tmpUid,_tmpName,_tmpAlbumId,_tmpModificationTime,_tmpShootingTime,_tmpPath)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Loads every photo row with no filter or ordering, blocking the caller; unlike the Flow lists,
   * it keeps every row of a repeated path.
   */
  public override fun findAllPhotos(): List<PhotoBean> {
    val _sql: String = "SELECT * FROM PhotoBean "
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAlbumId: Int = getColumnIndexOrThrow(_stmt, "album_id")
        val _columnIndexOfModificationTime: Int = getColumnIndexOrThrow(_stmt, "modification_time")
        val _columnIndexOfShootingTime: Int = getColumnIndexOrThrow(_stmt, "shooting_time")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _result: MutableList<PhotoBean> = mutableListOf()
        while (_stmt.step()) {
          val _item: PhotoBean
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAlbumId: Int
          _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId).toInt()
          val _tmpModificationTime: Long
          _tmpModificationTime = _stmt.getLong(_columnIndexOfModificationTime)
          val _tmpShootingTime: Long
          _tmpShootingTime = _stmt.getLong(_columnIndexOfShootingTime)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          _item =
              PhotoBean(_tmpUid,_tmpName,_tmpAlbumId,_tmpModificationTime,_tmpShootingTime,_tmpPath)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds a single photo by uid; returns null when that uid has no row.
   */
  public override fun findPhoto(id: Int): PhotoBean? {
    val _sql: String = "SELECT * FROM PhotoBean  WHERE uid = (?)"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAlbumId: Int = getColumnIndexOrThrow(_stmt, "album_id")
        val _columnIndexOfModificationTime: Int = getColumnIndexOrThrow(_stmt, "modification_time")
        val _columnIndexOfShootingTime: Int = getColumnIndexOrThrow(_stmt, "shooting_time")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _result: PhotoBean?
        if (_stmt.step()) {
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAlbumId: Int
          _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId).toInt()
          val _tmpModificationTime: Long
          _tmpModificationTime = _stmt.getLong(_columnIndexOfModificationTime)
          val _tmpShootingTime: Long
          _tmpShootingTime = _stmt.getLong(_columnIndexOfShootingTime)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          _result =
              PhotoBean(_tmpUid,_tmpName,_tmpAlbumId,_tmpModificationTime,_tmpShootingTime,_tmpPath)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds an album by uid; returns null when it is absent.
   */
  public override fun findAlbumById(id: Int): PhotoAlbum? {
    val _sql: String = "SELECT * FROM PhotoAlbum WHERE uid= (?)  "
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfAlbumName: Int = getColumnIndexOrThrow(_stmt, "album_name")
        val _columnIndexOfIsLock: Int = getColumnIndexOrThrow(_stmt, "is_lock")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfSortType: Int = getColumnIndexOrThrow(_stmt, "sort_type")
        val _columnIndexOfModificationThumbId: Int = getColumnIndexOrThrow(_stmt,
            "modification_thumb_id")
        val _columnIndexOfShootingThumbId: Int = getColumnIndexOrThrow(_stmt, "shooting_thumb_id")
        val _columnIndexOfPhotosCount: Int = getColumnIndexOrThrow(_stmt, "photos_count")
        val _columnIndexOfModificationMaxTime: Int =
            getColumnIndexOrThrow(_stmt, "modification_max_time")
        val _columnIndexOfShootingMaxTime: Int = getColumnIndexOrThrow(_stmt,
            "shooting_thumb_max_time")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _result: PhotoAlbum?
        if (_stmt.step()) {
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpAlbumName: String
          _tmpAlbumName = _stmt.getText(_columnIndexOfAlbumName)
          val _tmpIsLock: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLock).toInt()
          _tmpIsLock = _tmp != 0
          val _tmpPassword: String?
          if (_stmt.isNull(_columnIndexOfPassword)) {
            _tmpPassword = null
          } else {
            _tmpPassword = _stmt.getText(_columnIndexOfPassword)
          }
          val _tmpSortType: Int
          _tmpSortType = _stmt.getLong(_columnIndexOfSortType).toInt()
          val _tmpModificationThumbId: Int
          _tmpModificationThumbId = _stmt.getLong(_columnIndexOfModificationThumbId).toInt()
          val _tmpShootingThumbId: Int
          _tmpShootingThumbId = _stmt.getLong(_columnIndexOfShootingThumbId).toInt()
          val _tmpPhotosCount: Int
          _tmpPhotosCount = _stmt.getLong(_columnIndexOfPhotosCount).toInt()
          val _tmpModificationMaxTime: Long
          _tmpModificationMaxTime = _stmt.getLong(_columnIndexOfModificationMaxTime)
          val _tmpShootingMaxTime: Long
          _tmpShootingMaxTime = _stmt.getLong(_columnIndexOfShootingMaxTime)
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          _result =
              PhotoAlbum(_tmpUid,_tmpAlbumName,_tmpIsLock,_tmpPassword,_tmpSortType,_tmpModificationThumbId,_tmpShootingThumbId,_tmpPhotosCount,_tmpModificationMaxTime,_tmpShootingMaxTime,_tmpCreateTime)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Builds each album together with all of its photos. The album query is stepped twice: first to
   * collect every uid as a key with an empty list, then, after the relation fetch has filled those
   * lists, to build the results. The read-only flag together with a transaction keeps both passes
   * and the photo query on one consistent view of the tables, which the checkNotNull below relies
   * on.
   */
  public override fun getAlbumsWithPhotos(): List<AlbumWithPhotos> {
    val _sql: String = "SELECT * FROM PhotoAlbum"
    return performBlocking(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfAlbumName: Int = getColumnIndexOrThrow(_stmt, "album_name")
        val _columnIndexOfIsLock: Int = getColumnIndexOrThrow(_stmt, "is_lock")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfSortType: Int = getColumnIndexOrThrow(_stmt, "sort_type")
        val _columnIndexOfModificationThumbId: Int = getColumnIndexOrThrow(_stmt,
            "modification_thumb_id")
        val _columnIndexOfShootingThumbId: Int = getColumnIndexOrThrow(_stmt, "shooting_thumb_id")
        val _columnIndexOfPhotosCount: Int = getColumnIndexOrThrow(_stmt, "photos_count")
        val _columnIndexOfModificationMaxTime: Int =
            getColumnIndexOrThrow(_stmt, "modification_max_time")
        val _columnIndexOfShootingMaxTime: Int = getColumnIndexOrThrow(_stmt,
            "shooting_thumb_max_time")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        // Keyed by album uid; each value is the list that the relation fetch appends to and that
        // ends up in the matching AlbumWithPhotos.
        val _collectionAlbums: LongSparseArray<MutableList<PhotoBean>> = LongSparseArray()
        while (_stmt.step()) {
          val _tmpKey: Long
          _tmpKey = _stmt.getLong(_columnIndexOfUid)
          // Guards against a uid seen twice, so an existing list is never replaced.
          if (!_collectionAlbums.containsKey(_tmpKey)) {
            _collectionAlbums.put(_tmpKey, mutableListOf())
          }
        }
        // Rewinds the statement so the second loop reads the album rows again from the start.
        _stmt.reset()
        // Fills each list in the map with the photos whose album_id matches its key; an album with
        // no photos keeps its empty list.
        __fetchRelationshipPhotoBean(_connection, _collectionAlbums)
        val _result: MutableList<AlbumWithPhotos> = mutableListOf()
        while (_stmt.step()) {
          val _item: AlbumWithPhotos
          val _tmpAlbum: PhotoAlbum
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpAlbumName: String
          _tmpAlbumName = _stmt.getText(_columnIndexOfAlbumName)
          val _tmpIsLock: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLock).toInt()
          _tmpIsLock = _tmp != 0
          val _tmpPassword: String?
          if (_stmt.isNull(_columnIndexOfPassword)) {
            _tmpPassword = null
          } else {
            _tmpPassword = _stmt.getText(_columnIndexOfPassword)
          }
          val _tmpSortType: Int
          _tmpSortType = _stmt.getLong(_columnIndexOfSortType).toInt()
          val _tmpModificationThumbId: Int
          _tmpModificationThumbId = _stmt.getLong(_columnIndexOfModificationThumbId).toInt()
          val _tmpShootingThumbId: Int
          _tmpShootingThumbId = _stmt.getLong(_columnIndexOfShootingThumbId).toInt()
          val _tmpPhotosCount: Int
          _tmpPhotosCount = _stmt.getLong(_columnIndexOfPhotosCount).toInt()
          val _tmpModificationMaxTime: Long
          _tmpModificationMaxTime = _stmt.getLong(_columnIndexOfModificationMaxTime)
          val _tmpShootingMaxTime: Long
          _tmpShootingMaxTime = _stmt.getLong(_columnIndexOfShootingMaxTime)
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          _tmpAlbum =
              PhotoAlbum(_tmpUid,_tmpAlbumName,_tmpIsLock,_tmpPassword,_tmpSortType,_tmpModificationThumbId,_tmpShootingThumbId,_tmpPhotosCount,_tmpModificationMaxTime,_tmpShootingMaxTime,_tmpCreateTime)
          val _tmpPhotosCollection: List<PhotoBean>
          val _key: Long
          _key = _stmt.getLong(_columnIndexOfUid)
          // Cannot be null, because every uid read in this pass was put in the map during the
          // first pass, inside the same transaction.
          _tmpPhotosCollection = checkNotNull(_collectionAlbums.get(_key))
          _item = AlbumWithPhotos(_tmpAlbum,_tmpPhotosCollection)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts distinct paths, so a path stored in several albums counts once: '/a' in albums 0 and 3,
   * plus '/b' in album 0, gives 2.
   */
  public override fun getAllPhotosSize(): Int {
    val _sql: String = "SELECT  COUNT(DISTINCT path ) FROM PhotoBean "
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT returns one row even for an empty table, holding 0; the else branch only covers a
        // missing row.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts rows, not paths, for one album_id, so a path repeated inside the album counts each
   * time; an unknown id gives 0.
   */
  public override fun getPhotosSizeByAlbumId(id: Int): Int {
    val _sql: String = "SELECT COUNT(*) FROM PhotoBean WHERE album_id = (?) "
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        val _result: Int
        // The count sits in column 0 of the single row, read as Long and narrowed to Int.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Blocking snapshot of all albums, mapped the same way as getAlbumsFlow but read only once.
   */
  public override fun getAlbumsList(): List<PhotoAlbum> {
    val _sql: String = "SELECT * FROM PhotoAlbum"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfAlbumName: Int = getColumnIndexOrThrow(_stmt, "album_name")
        val _columnIndexOfIsLock: Int = getColumnIndexOrThrow(_stmt, "is_lock")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfSortType: Int = getColumnIndexOrThrow(_stmt, "sort_type")
        val _columnIndexOfModificationThumbId: Int = getColumnIndexOrThrow(_stmt,
            "modification_thumb_id")
        val _columnIndexOfShootingThumbId: Int = getColumnIndexOrThrow(_stmt, "shooting_thumb_id")
        val _columnIndexOfPhotosCount: Int = getColumnIndexOrThrow(_stmt, "photos_count")
        val _columnIndexOfModificationMaxTime: Int =
            getColumnIndexOrThrow(_stmt, "modification_max_time")
        val _columnIndexOfShootingMaxTime: Int = getColumnIndexOrThrow(_stmt,
            "shooting_thumb_max_time")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _result: MutableList<PhotoAlbum> = mutableListOf()
        while (_stmt.step()) {
          val _item: PhotoAlbum
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpAlbumName: String
          _tmpAlbumName = _stmt.getText(_columnIndexOfAlbumName)
          val _tmpIsLock: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLock).toInt()
          _tmpIsLock = _tmp != 0
          val _tmpPassword: String?
          if (_stmt.isNull(_columnIndexOfPassword)) {
            _tmpPassword = null
          } else {
            _tmpPassword = _stmt.getText(_columnIndexOfPassword)
          }
          val _tmpSortType: Int
          _tmpSortType = _stmt.getLong(_columnIndexOfSortType).toInt()
          val _tmpModificationThumbId: Int
          _tmpModificationThumbId = _stmt.getLong(_columnIndexOfModificationThumbId).toInt()
          val _tmpShootingThumbId: Int
          _tmpShootingThumbId = _stmt.getLong(_columnIndexOfShootingThumbId).toInt()
          val _tmpPhotosCount: Int
          _tmpPhotosCount = _stmt.getLong(_columnIndexOfPhotosCount).toInt()
          val _tmpModificationMaxTime: Long
          _tmpModificationMaxTime = _stmt.getLong(_columnIndexOfModificationMaxTime)
          val _tmpShootingMaxTime: Long
          _tmpShootingMaxTime = _stmt.getLong(_columnIndexOfShootingMaxTime)
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          _item =
              PhotoAlbum(_tmpUid,_tmpAlbumName,_tmpIsLock,_tmpPassword,_tmpSortType,_tmpModificationThumbId,_tmpShootingThumbId,_tmpPhotosCount,_tmpModificationMaxTime,_tmpShootingMaxTime,_tmpCreateTime)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a photo whose modification_time equals the largest in the table, or null when the
   * table is empty, because MAX then yields NULL and no row equals NULL. When several photos share
   * the largest value, only the first row stepped is returned.
   */
  public override fun findThumbByModificationTime(): PhotoBean? {
    val _sql: String =
        "SELECT * FROM PhotoBean WHERE modification_time= (SELECT MAX(modification_time) FROM PhotoBean) "
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAlbumId: Int = getColumnIndexOrThrow(_stmt, "album_id")
        val _columnIndexOfModificationTime: Int = getColumnIndexOrThrow(_stmt, "modification_time")
        val _columnIndexOfShootingTime: Int = getColumnIndexOrThrow(_stmt, "shooting_time")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _result: PhotoBean?
        if (_stmt.step()) {
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAlbumId: Int
          _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId).toInt()
          val _tmpModificationTime: Long
          _tmpModificationTime = _stmt.getLong(_columnIndexOfModificationTime)
          val _tmpShootingTime: Long
          _tmpShootingTime = _stmt.getLong(_columnIndexOfShootingTime)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          _result =
              PhotoBean(_tmpUid,_tmpName,_tmpAlbumId,_tmpModificationTime,_tmpShootingTime,_tmpPath)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Shooting-time counterpart: a photo holding the largest shooting_time across all albums, or
   * null on an empty table.
   */
  public override fun findThumbByShootingTime(): PhotoBean? {
    val _sql: String =
        "SELECT * FROM PhotoBean WHERE shooting_time= (SELECT MAX(shooting_time) FROM PhotoBean)  "
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAlbumId: Int = getColumnIndexOrThrow(_stmt, "album_id")
        val _columnIndexOfModificationTime: Int = getColumnIndexOrThrow(_stmt, "modification_time")
        val _columnIndexOfShootingTime: Int = getColumnIndexOrThrow(_stmt, "shooting_time")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _result: PhotoBean?
        if (_stmt.step()) {
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAlbumId: Int
          _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId).toInt()
          val _tmpModificationTime: Long
          _tmpModificationTime = _stmt.getLong(_columnIndexOfModificationTime)
          val _tmpShootingTime: Long
          _tmpShootingTime = _stmt.getLong(_columnIndexOfShootingTime)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          _result =
              PhotoBean(_tmpUid,_tmpName,_tmpAlbumId,_tmpModificationTime,_tmpShootingTime,_tmpPath)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a photo from one album whose modification_time is that album's own latest, not the
   * latest in the whole table. An album with no photos returns null.
   */
  public override fun findThumbByModificationTime(id: Int): PhotoBean? {
    val _sql: String =
        "SELECT * FROM PhotoBean WHERE album_id= (?) AND modification_time= (SELECT MAX(modification_time) FROM PhotoBean  "+
                " WHERE album_id = (?))  "
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Both placeholders need the id. If the second were unbound, the subquery would compare
        // album_id with NULL, find no maximum and return null.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, id.toLong())
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAlbumId: Int = getColumnIndexOrThrow(_stmt, "album_id")
        val _columnIndexOfModificationTime: Int = getColumnIndexOrThrow(_stmt, "modification_time")
        val _columnIndexOfShootingTime: Int = getColumnIndexOrThrow(_stmt, "shooting_time")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _result: PhotoBean?
        if (_stmt.step()) {
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAlbumId: Int
          _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId).toInt()
          val _tmpModificationTime: Long
          _tmpModificationTime = _stmt.getLong(_columnIndexOfModificationTime)
          val _tmpShootingTime: Long
          _tmpShootingTime = _stmt.getLong(_columnIndexOfShootingTime)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          _result =
              PhotoBean(_tmpUid,_tmpName,_tmpAlbumId,_tmpModificationTime,_tmpShootingTime,_tmpPath)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Shooting-time counterpart of the per-album thumb lookup, with the same double binding of id
   * and the same null result for an empty album.
   */
  public override fun findThumbByShootingTime(id: Int): PhotoBean? {
    val _sql: String =
        "SELECT * FROM PhotoBean WHERE album_id= (?) AND shooting_time= (SELECT MAX(shooting_time) FROM PhotoBean  "+
                " WHERE album_id = (?))  "
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, id.toLong())
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAlbumId: Int = getColumnIndexOrThrow(_stmt, "album_id")
        val _columnIndexOfModificationTime: Int = getColumnIndexOrThrow(_stmt, "modification_time")
        val _columnIndexOfShootingTime: Int = getColumnIndexOrThrow(_stmt, "shooting_time")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _result: PhotoBean?
        if (_stmt.step()) {
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAlbumId: Int
          _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId).toInt()
          val _tmpModificationTime: Long
          _tmpModificationTime = _stmt.getLong(_columnIndexOfModificationTime)
          val _tmpShootingTime: Long
          _tmpShootingTime = _stmt.getLong(_columnIndexOfShootingTime)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          _result =
              PhotoBean(_tmpUid,_tmpName,_tmpAlbumId,_tmpModificationTime,_tmpShootingTime,_tmpPath)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * All photos of one album_id as a plain unordered list; empty when the album has none.
   */
  public override fun findPhotos(id: Int): List<PhotoBean> {
    val _sql: String = "SELECT * FROM PhotoBean  WHERE album_id= (?) "
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAlbumId: Int = getColumnIndexOrThrow(_stmt, "album_id")
        val _columnIndexOfModificationTime: Int = getColumnIndexOrThrow(_stmt, "modification_time")
        val _columnIndexOfShootingTime: Int = getColumnIndexOrThrow(_stmt, "shooting_time")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _result: MutableList<PhotoBean> = mutableListOf()
        while (_stmt.step()) {
          val _item: PhotoBean
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAlbumId: Int
          _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId).toInt()
          val _tmpModificationTime: Long
          _tmpModificationTime = _stmt.getLong(_columnIndexOfModificationTime)
          val _tmpShootingTime: Long
          _tmpShootingTime = _stmt.getLong(_columnIndexOfShootingTime)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          _item =
              PhotoBean(_tmpUid,_tmpName,_tmpAlbumId,_tmpModificationTime,_tmpShootingTime,_tmpPath)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds every row stored under exactly this path, one for each album it appears in. Always
   * returns a list, empty when nothing matches, never null.
   */
  public override fun findPhotosByNme(path: String): List<PhotoBean>? {
    val _sql: String = "SELECT * FROM PhotoBean WHERE path= (?)  "
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, path)
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAlbumId: Int = getColumnIndexOrThrow(_stmt, "album_id")
        val _columnIndexOfModificationTime: Int = getColumnIndexOrThrow(_stmt, "modification_time")
        val _columnIndexOfShootingTime: Int = getColumnIndexOrThrow(_stmt, "shooting_time")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _result: MutableList<PhotoBean> = mutableListOf()
        while (_stmt.step()) {
          val _item: PhotoBean
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAlbumId: Int
          _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId).toInt()
          val _tmpModificationTime: Long
          _tmpModificationTime = _stmt.getLong(_columnIndexOfModificationTime)
          val _tmpShootingTime: Long
          _tmpShootingTime = _stmt.getLong(_columnIndexOfShootingTime)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          _item =
              PhotoBean(_tmpUid,_tmpName,_tmpAlbumId,_tmpModificationTime,_tmpShootingTime,_tmpPath)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Modification-time counterpart of findPhotosByShootingTime: one album's photos, newest first,
   * re-emitted on any PhotoBean write.
   */
  public override fun findPhotosByModificationTime(id: Int): Flow<List<PhotoBean>> {
    val _sql: String =
        "SELECT * FROM PhotoBean WHERE album_id = (?) ORDER BY modification_time DESC"
    return createFlow(__db, false, arrayOf("PhotoBean")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAlbumId: Int = getColumnIndexOrThrow(_stmt, "album_id")
        val _columnIndexOfModificationTime: Int = getColumnIndexOrThrow(_stmt, "modification_time")
        val _columnIndexOfShootingTime: Int = getColumnIndexOrThrow(_stmt, "shooting_time")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _result: MutableList<PhotoBean> = mutableListOf()
        while (_stmt.step()) {
          val _item: PhotoBean
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAlbumId: Int
          _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId).toInt()
          val _tmpModificationTime: Long
          _tmpModificationTime = _stmt.getLong(_columnIndexOfModificationTime)
          val _tmpShootingTime: Long
          _tmpShootingTime = _stmt.getLong(_columnIndexOfShootingTime)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          _item =
              PhotoBean(_tmpUid,_tmpName,_tmpAlbumId,_tmpModificationTime,_tmpShootingTime,_tmpPath)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Inserts the photos in one write transaction and discards the row IDs; the list overload is the
   * one that returns the new keys.
   */
  public override fun insertPhoto(vararg bean: PhotoBean): Unit = performBlocking(__db, false, true)
      { _connection ->
    __insertAdapterOfPhotoBean.insert(_connection, bean)
  }

  /**
   * Loads photos for many albums with one IN query and appends each photo to the list whose key
   * equals its album_id. The map's keys decide which albums are loaded, and its values receive the
   * rows.
   */
  private fun __fetchRelationshipPhotoBean(_connection: SQLiteConnection,
      _map: LongSparseArray<MutableList<PhotoBean>>): Unit {
    // No keys means nothing to load; returning here also avoids building an IN list with no
    // placeholders.
    if (_map.isEmpty()) {
      return
    }
    // Keeps the number of bound arguments below SQLite's variable limit.
    if (_map.size() > 999) {
      // Splits the keys into smaller maps and calls this method again for each one, so no single
      // query binds more keys than the limit; the true argument marks the values as lists.
      recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
        __fetchRelationshipPhotoBean(_connection, _tmpMap)
        Unit
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // Columns are listed explicitly so that the fixed indexes 0 to 5 below match; reordering this
    // list means changing those indexes too.
    _stringBuilder.append("SELECT `uid`,`name`,`album_id`,`modification_time`,`shooting_time`,`path` FROM `PhotoBean` WHERE `album_id` IN (")
    val _inputSize: Int = _map.size()
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    // Keys are bound in the map's key order: with keys 1 and 4, the query ends `IN (?,?)`, with 1
    // at index 1 and 4 at index 2.
    var _argIndex: Int = 1
    val _limit: Int = _map.size()
    for (_i in 0 until _limit) {
      val _item: Long = _map.keyAt(_i)
      _stmt.bindLong(_argIndex, _item)
      _argIndex++
    }
    try {
      // The key column is found by name; -1 would mean the column is absent, and the method then
      // returns without adding anything.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "album_id")
      if (_itemKeyIndex == -1) {
        return
      }
      // These fixed positions hold only because of the explicit column list in the SQL above.
      val _columnIndexOfUid: Int = 0
      val _columnIndexOfName: Int = 1
      val _columnIndexOfAlbumId: Int = 2
      val _columnIndexOfModificationTime: Int = 3
      val _columnIndexOfShootingTime: Int = 4
      val _columnIndexOfPath: Int = 5
      while (_stmt.step()) {
        val _tmpKey: Long
        _tmpKey = _stmt.getLong(_itemKeyIndex)
        // Each row is matched to its list through album_id, so one album's photos can arrive
        // interleaved with another's, in no fixed order.
        val _tmpRelation: MutableList<PhotoBean>? = _map.get(_tmpKey)
        if (_tmpRelation != null) {
          val _item_1: PhotoBean
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAlbumId: Int
          _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId).toInt()
          val _tmpModificationTime: Long
          _tmpModificationTime = _stmt.getLong(_columnIndexOfModificationTime)
          val _tmpShootingTime: Long
          _tmpShootingTime = _stmt.getLong(_columnIndexOfShootingTime)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          _item_1 =
              PhotoBean(_tmpUid,_tmpName,_tmpAlbumId,_tmpModificationTime,_tmpShootingTime,_tmpPath)
          // Appends to the list stored in _map under this row's album_id.
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * No type converters are needed: every field maps to a plain integer or text column, and the
     * Boolean is converted inline as 1 or 0.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
