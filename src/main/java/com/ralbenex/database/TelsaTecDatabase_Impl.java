/*
 * Implements the Room database for seventeen SQLite tables and fifteen DAOs at schema version 7.
 * It creates, drops, clears and checks those tables, lists the six automatic migrations that lead
 * up to version 7, and hands out DAO instances on demand. Room drives the open path through the
 * delegate that createOpenDelegate returns: that delegate creates tables on a new file, checks
 * every table's shape after creation or migration, and attaches the invalidation tracker on each
 * open. The table names are written out in createAllTables, dropAllTables, clearAllTables,
 * createInvalidationTracker and the validation chain, and these lists must stay in step. Each DAO
 * getter reads a lazy field whose factory binds a new DAO implementation to this database the
 * first time it is asked for.
 */
package com.ralbenex.database;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.ralbenex.database.dao.BackgroundDao_Impl;
import com.ralbenex.database.dao.BackgroundIdDao_Impl;
import com.ralbenex.database.dao.CollectionDao_Impl;
import com.ralbenex.database.dao.FontDao_Impl;
import com.ralbenex.database.dao.HairDao_Impl;
import com.ralbenex.database.dao.MaskDao_Impl;
import com.ralbenex.database.dao.MaskTypeDao_Impl;
import com.ralbenex.database.dao.MaterialTypeDao_Impl;
import com.ralbenex.database.dao.MuscleDao_Impl;
import com.ralbenex.database.dao.PhotoAlbumDao;
import com.ralbenex.database.dao.PhotoAlbumDao_Impl;
import com.ralbenex.database.dao.PuzzleTextureDao_Impl;
import com.ralbenex.database.dao.PuzzleTypeDao_Impl;
import com.ralbenex.database.dao.StickersDao_Impl;
import com.ralbenex.database.dao.StickersIdDao_Impl;
import com.ralbenex.database.dao.TutorialDao_Impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import unnamed.BackgroundDao;
import unnamed.BackgroundIdDao;
import unnamed.CollectionDao;
import unnamed.FontDao;
import unnamed.HairDao;
import unnamed.MaskDao;
import unnamed.MaskTypeDao;
import unnamed.MaterialTypeDao;
import unnamed.MuscleDao;
import unnamed.NonNull2;
import unnamed.PuzzleTextureDao;
import unnamed.PuzzleTypeDao;
import unnamed.StickersDao;
import unnamed.StickersIdDao;
import unnamed.TutorialDao;

/**
 * Concrete subclass of TelsaTecDatabase that fills in Room's schema hooks and the abstract DAO
 * getters. Its only instance state is the fifteen lazy DAO holders, so every fact about the schema
 * is fixed in the code below.
 */
@StabilityInferred(
        parameters = 0
)
public final class TelsaTecDatabase_Impl extends TelsaTecDatabase {
    public static final int $stable = 8;
    /**
     * Each of the fifteen Lazy holders wraps a factory call that passes this database to a DAO
     * constructor. Kotlin's lazy with no mode argument is synchronized, so each DAO is built at
     * most once per database instance, even if two threads ask for it first at the same moment.
     * Every later getter call then returns that same object.
     */
    @NonNull2
    public final Lazy<PhotoAlbumDao> photoAlbumDao$delegate = LazyKt.lazy(() -> createPhotoAlbumDao(this));
    @NonNull2
    public final Lazy<HairDao> hairDao$delegate = LazyKt.lazy(() -> createHairDao(this));
    @NonNull2
    public final Lazy<FontDao> fontDao$delegate = LazyKt.lazy(() -> createFontDao(this));
    @NonNull2
    public final Lazy<StickersIdDao> stickersIdDao$delegate = LazyKt.lazy(() -> createStickersIdDao(this));
    @NonNull2
    public final Lazy<StickersDao> stickersDao$delegate = LazyKt.lazy(() -> createStickersDao(this));
    @NonNull2
    public final Lazy<BackgroundIdDao> backgroundIdDao$delegate = LazyKt.lazy(() -> createBackgroundIdDao(this));
    @NonNull2
    public final Lazy<BackgroundDao> backgroundDao$delegate = LazyKt.lazy(() -> createBackgroundDao(this));
    @NonNull2
    public final Lazy<TutorialDao> tutorialDao$delegate = LazyKt.lazy(() -> createTutorialDao(this));
    @NonNull2
    public final Lazy<PuzzleTextureDao> puzzleTextureDao$delegate = LazyKt.lazy(() -> createPuzzleTextureDao(this));
    @NonNull2
    public final Lazy<PuzzleTypeDao> puzzleTypeDao$delegate = LazyKt.lazy(() -> createPuzzleTypeDao(this));
    @NonNull2
    public final Lazy<MaterialTypeDao> materialTypeDao$delegate = LazyKt.lazy(() -> createMaterialTypeDao(this));
    @NonNull2
    public final Lazy<MuscleDao> muscleDao$delegate = LazyKt.lazy(() -> createMuscleDao(this));
    @NonNull2
    public final Lazy<MaskTypeDao> maskTypeDao$delegate = LazyKt.lazy(() -> createMaskTypeDao(this));
    @NonNull2
    public final Lazy<MaskDao> maskDao$delegate = LazyKt.lazy(() -> createMaskDao(this));
    @NonNull2
    public final Lazy<CollectionDao> collectionDao$delegate = LazyKt.lazy(() -> createCollectionDao(this));

    /**
     * Deletes the rows of all seventeen tables through the base class and leaves the tables,
     * indexes and stored schema hash in place. This list must name every table that
     * createAllTables builds, or any table left out keeps its rows. The false first argument says
     * no foreign keys need handling, which matches the empty foreign-key set that every table is
     * validated with below.
     */
    @Override
    public void clearAllTables() {
        super.performClear(false, "PhotoAlbum", "PhotoBean", "HairBean", "FontBean", "UpdateInfo", "StickersBean", "GetStickersIdBean", "BackgroundBean", "GetBackgroundIdBean", "TutorialAllBean", "PuzzleTextureBean", "MaterialTypeBean", "MuscleBean", "MaskTypeBean", "MaskBean", "CollectionBean", "PuzzleTypeBean");
    }

    /**
     * Returns one migration per version step, from 1 to 2 up to 6 to 7, so Room can chain them
     * from whatever version the file holds up to the 7 declared in createOpenDelegate. For
     * example, a file at version 4 runs the 4_5, 5_6 and 6_7 steps in that order. Each step is
     * built with no arguments, in line with getRequiredAutoMigrationSpecClasses returning an empty
     * set.
     */
    @Override
    @NonNull2
    public List<Migration> createAutoMigrations(@NonNull2 Map<KClass<? extends AutoMigrationSpec>, ? extends AutoMigrationSpec> autoMigrationSpecs) {
        // A new list is made on each call. Adding a version means adding its step here and raising
        // the version number in createOpenDelegate at the same time, or Room has no path from the
        // old version to the new one.
        List<Migration> autoMigrations = new ArrayList<>();
        autoMigrations.add(new TelsaTecDatabase_AutoMigration_1_2_Impl());
        autoMigrations.add(new TelsaTecDatabase_AutoMigration_2_3_Impl());
        autoMigrations.add(new TelsaTecDatabase_AutoMigration_3_4_Impl());
        autoMigrations.add(new TelsaTecDatabase_AutoMigration_4_5_Impl());
        autoMigrations.add(new TelsaTecDatabase_AutoMigration_5_6_Impl());
        autoMigrations.add(new TelsaTecDatabase_AutoMigration_6_7_Impl());
        return autoMigrations;
    }

    /**
     * Builds the tracker that records writes to the seventeen named tables, so that observable DAO
     * queries over them can be run again after a change. A table missing from this name list is
     * never reported as changed, and queries on it would not refresh.
     */
    @Override
    @NonNull2
    public InvalidationTracker createInvalidationTracker() {
        // Empty map: no tracked table name is redirected to another table for tracking.
        LinkedHashMap<String, String> shadowTablesMap = new LinkedHashMap<>();
        // Empty map: the schema declares no views, so no view needs to be tied to the tables it
        // reads.
        LinkedHashMap<String, Set<String>> viewTables = new LinkedHashMap<>();
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "PhotoAlbum", "PhotoBean", "HairBean", "FontBean", "UpdateInfo", "StickersBean", "GetStickersIdBean", "BackgroundBean", "GetBackgroundIdBean", "TutorialAllBean", "PuzzleTextureBean", "MaterialTypeBean", "MuscleBean", "MaskTypeBean", "MaskBean", "CollectionBean", "PuzzleTypeBean");
    }

    /**
     * Supplies the callbacks Room runs while opening the file, along with the schema version and
     * two hash strings. The first hash is the same text that createAllTables writes into
     * room_master_table, and Room compares the stored hash with these to decide whether the file
     * already matches this schema. The second string is a legacy hash that Room also checks
     * against the stored value.
     */
    @Override
    @NonNull2
    public RoomOpenDelegate createOpenDelegate() {
        // The version 7 here must equal the target of the last step in createAutoMigrations. The
        // first hash string must be character-for-character the value inserted into
        // room_master_table below.
        RoomOpenDelegate _openDelegate = new RoomOpenDelegate(7, "c07a1f86ad7faead5604fb1936106871", "b74b259527dc92c831a9efe916d8110f") {
            // Runs on a new, empty file and creates the seventeen tables, the three PhotoBean
            // indexes and room_master_table. IF NOT EXISTS turns each statement into a no-op for a
            // table that already exists, so a repeat run does not fail. The same clause also
            // leaves an old-shaped table untouched, and onValidateSchema would then report that
            // table.
            @Override
            public void createAllTables(SQLiteConnection connection) {
                // uid is AUTOINCREMENT, so SQLite never hands out an id that was used before, even
                // after the row is deleted. The two thumb ids, photos_count and the two max-time
                // columns default to -1 when an insert leaves them out. password is the only
                // nullable column, and onValidateSchema expects exactly these defaults and
                // nullability.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `PhotoAlbum` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `album_name` TEXT NOT NULL, `is_lock` INTEGER NOT NULL, `password` TEXT, `sort_type` INTEGER NOT NULL, `modification_thumb_id` INTEGER NOT NULL DEFAULT -1, `shooting_thumb_id` INTEGER NOT NULL DEFAULT -1, `photos_count` INTEGER NOT NULL DEFAULT -1, `modification_max_time` INTEGER NOT NULL DEFAULT -1, `shooting_thumb_max_time` INTEGER NOT NULL DEFAULT -1, `create_time` INTEGER NOT NULL COLLATE BINARY)");
                // No foreign key is declared on album_id, so SQLite enforces no link between this
                // column and any other table. Every column, including the text path, is required.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `PhotoBean` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `album_id` INTEGER NOT NULL, `modification_time` INTEGER NOT NULL, `shooting_time` INTEGER NOT NULL, `path` TEXT NOT NULL)");
                // These three single-column, non-unique indexes on album_id, modification_time and
                // shooting_time let filters and ordering on those columns avoid a full table scan.
                // Their names and columns must match the TableInfo.Index entries that
                // onValidateSchema expects for PhotoBean.
                SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_PhotoBean_album_id` ON `PhotoBean` (`album_id`)");
                SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_PhotoBean_modification_time` ON `PhotoBean` (`modification_time`)");
                SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_PhotoBean_shooting_time` ON `PhotoBean` (`shooting_time`)");
                // id is a plain INTEGER primary key with no AUTOINCREMENT, so the caller supplies
                // its value, and a second row with an id already present breaks the key. All eight
                // columns are required and have no defaults.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `HairBean` (`id` INTEGER NOT NULL, `small` TEXT NOT NULL, `big` TEXT NOT NULL, `viewNum` INTEGER NOT NULL, `pay` INTEGER NOT NULL, `style` INTEGER NOT NULL, `isMan` INTEGER NOT NULL, `isDomestic` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // Keyed by id alone, with all nine columns NOT NULL and no defaults, so every
                // insert must give each field a value.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `FontBean` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `coverUrl` TEXT NOT NULL, `fontUrl` TEXT NOT NULL, `viewNum` INTEGER NOT NULL, `likeNum` INTEGER NOT NULL, `region` TEXT NOT NULL, `fontLanguage` TEXT NOT NULL, PRIMARY KEY(`id`))");
                // Keyed by the text column name, so there is at most one row per name. signature
                // is the one column allowed to be null.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `UpdateInfo` (`name` TEXT NOT NULL, `signature` TEXT, `updateTime` TEXT NOT NULL, PRIMARY KEY(`name`))");
                // `order` is quoted because ORDER is an SQL keyword, and the quotes are needed in
                // every statement that names it. type is the only nullable column, and the key is
                // id alone even though isDomestic is present.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `StickersBean` (`id` INTEGER NOT NULL, `small` TEXT NOT NULL, `big` TEXT NOT NULL, `viewNum` INTEGER NOT NULL, `pay` INTEGER NOT NULL, `style` INTEGER NOT NULL, `isDomestic` INTEGER NOT NULL, `type` TEXT, `order` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // The key is the pair (className, isDomestic), so one className can hold a
                // separate row for each distinct isDomestic value.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `GetStickersIdBean` (`className` TEXT NOT NULL, `names` TEXT NOT NULL, `classNameUrl` TEXT NOT NULL, `updateTime` TEXT NOT NULL, `isDomestic` INTEGER NOT NULL, PRIMARY KEY(`className`, `isDomestic`))");
                // Keyed by (id, isDomestic), unlike StickersBean, so one id can appear once for
                // each isDomestic value. type is nullable, and `order` is quoted as a keyword here
                // too.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `BackgroundBean` (`id` INTEGER NOT NULL, `small` TEXT NOT NULL, `big` TEXT NOT NULL, `viewNum` INTEGER NOT NULL, `isLock` INTEGER NOT NULL, `isDomestic` INTEGER NOT NULL, `type` TEXT, `order` INTEGER NOT NULL, PRIMARY KEY(`id`, `isDomestic`))");
                // Same five columns and composite key as GetStickersIdBean. MaterialTypeBean,
                // MaskTypeBean and PuzzleTypeBean repeat this exact shape below.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `GetBackgroundIdBean` (`className` TEXT NOT NULL, `names` TEXT NOT NULL, `classNameUrl` TEXT NOT NULL, `updateTime` TEXT NOT NULL, `isDomestic` INTEGER NOT NULL, PRIMARY KEY(`className`, `isDomestic`))");
                // Fourteen required columns keyed by id alone. Both `desc` and `order` are quoted
                // because DESC and ORDER are SQL keywords. The names mix snake_case and camelCase,
                // and the validator expects each name exactly as written.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `TutorialAllBean` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `desc` TEXT NOT NULL, `cover_url` TEXT NOT NULL, `items` TEXT NOT NULL, `sign` TEXT NOT NULL, `baseSign` TEXT NOT NULL, `keyword` TEXT NOT NULL, `view_num` INTEGER NOT NULL, `like_num` INTEGER NOT NULL, `created_at` TEXT NOT NULL, `order` INTEGER NOT NULL, `isDomestic` INTEGER NOT NULL, `language` TEXT NOT NULL, PRIMARY KEY(`id`))");
                // className has a default of an empty text literal, so rows inserted without a
                // className still satisfy NOT NULL. This is the only text default in the schema,
                // and the validator expects it with its SQL quotes.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `PuzzleTextureBean` (`id` INTEGER NOT NULL, `small` TEXT NOT NULL, `big` TEXT NOT NULL, `viewNum` INTEGER NOT NULL, `vip` INTEGER NOT NULL, `isDomestic` INTEGER NOT NULL, `className` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`))");
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `MaterialTypeBean` (`className` TEXT NOT NULL, `names` TEXT NOT NULL, `classNameUrl` TEXT NOT NULL, `updateTime` TEXT NOT NULL, `isDomestic` INTEGER NOT NULL, PRIMARY KEY(`className`, `isDomestic`))");
                // Keyed by id alone even though isDomestic is present, unlike MaskBean, so two
                // rows that differ only in isDomestic conflict here.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `MuscleBean` (`id` INTEGER NOT NULL, `small` TEXT NOT NULL, `big` TEXT NOT NULL, `viewNum` INTEGER NOT NULL, `vip` INTEGER NOT NULL, `className` TEXT NOT NULL, `name` TEXT NOT NULL, `isMan` INTEGER NOT NULL, `isDomestic` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `MaskTypeBean` (`className` TEXT NOT NULL, `names` TEXT NOT NULL, `classNameUrl` TEXT NOT NULL, `updateTime` TEXT NOT NULL, `isDomestic` INTEGER NOT NULL, PRIMARY KEY(`className`, `isDomestic`))");
                // Keyed by (id, isDomestic), so the same id can exist once for each isDomestic
                // value. The flag column is called isVip here rather than vip, and the validator
                // uses that exact name.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `MaskBean` (`id` INTEGER NOT NULL, `small` TEXT NOT NULL, `big` TEXT NOT NULL, `viewNum` INTEGER NOT NULL, `isVip` INTEGER NOT NULL, `className` TEXT NOT NULL, `isDomestic` INTEGER NOT NULL, `order` INTEGER NOT NULL, PRIMARY KEY(`id`, `isDomestic`))");
                // The key spans three columns, giving one row per distinct (collectionType,
                // collectionKey, isDomestic) combination. collectionTime and collectionParameter
                // are required data outside the key.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `CollectionBean` (`collectionType` INTEGER NOT NULL, `collectionKey` INTEGER NOT NULL, `isDomestic` INTEGER NOT NULL, `collectionTime` INTEGER NOT NULL, `collectionParameter` TEXT NOT NULL, PRIMARY KEY(`collectionType`, `collectionKey`, `isDomestic`))");
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `PuzzleTypeBean` (`className` TEXT NOT NULL, `names` TEXT NOT NULL, `classNameUrl` TEXT NOT NULL, `updateTime` TEXT NOT NULL, `isDomestic` INTEGER NOT NULL, PRIMARY KEY(`className`, `isDomestic`))");
                // Holds the identity hash of the schema that built the file. On later opens Room
                // reads it to decide whether the file matches this schema or needs migrating.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE with a fixed id keeps exactly one row and overwrites any
                // earlier hash. The quoted text must match the first hash passed to the
                // RoomOpenDelegate constructor.
                SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c07a1f86ad7faead5604fb1936106871')");
            }

            // Drops the seventeen data tables when Room rebuilds the schema instead of migrating
            // it. The PhotoBean indexes go away with their table in SQLite. room_master_table is
            // not dropped here, and its single row is overwritten by the INSERT OR REPLACE in
            // createAllTables.
            @Override
            public void dropAllTables(SQLiteConnection connection) {
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `PhotoAlbum`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `PhotoBean`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `HairBean`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `FontBean`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `UpdateInfo`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `StickersBean`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `GetStickersIdBean`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `BackgroundBean`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `GetBackgroundIdBean`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `TutorialAllBean`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `PuzzleTextureBean`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `MaterialTypeBean`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `MuscleBean`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `MaskTypeBean`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `MaskBean`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `CollectionBean`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `PuzzleTypeBean`");
            }

            // No extra work after a new file is created, because createAllTables has already
            // written both the tables and the master hash.
            @Override
            public void onCreate(SQLiteConnection connection) {
            }

            // Runs on every open, whether the file was just created, migrated or only checked, so
            // the invalidation tracker is set up on the connection Room has just opened.
            @Override
            public void onOpen(SQLiteConnection connection) {
                // Calls through the static helper with TelsaTecDatabase_Impl.this, so the tracker
                // belongs to the enclosing database rather than to this anonymous delegate.
                TelsaTecDatabase_Impl.initTrackerOnOpen(TelsaTecDatabase_Impl.this, connection);
            }

            // Nothing runs after migrations. Every table is made with an ordinary CREATE TABLE,
            // none as a virtual full-text table, so no full-text sync triggers need rebuilding.
            @Override
            public void onPostMigrate(SQLiteConnection connection) {
            }

            // Before any migration step, removes the triggers Room uses to keep full-text tables
            // in sync, so that steps which reshape tables do not run into them. This schema
            // declares no full-text table, so there are normally no such triggers to drop.
            @Override
            public void onPreMigrate(SQLiteConnection connection) {
                DBUtil.dropFtsSyncTriggers(connection);
            }

            // Checks each table, in the same order as createAllTables, against what SQLite reports
            // for it, and stops at the first table that differs. On a mismatch it returns false
            // with a message printing both shapes, and only when all seventeen match does it
            // return true with no message. Because it stops early, a file with two mismatched
            // tables reports only the first. Room treats a false result as a failed open or
            // migration.
            @Override
            public RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection connection) {
                // Expected columns are keyed by name. Each TableInfo.Column takes the column name,
                // SQL type, whether it is NOT NULL, its 1-based position in the primary key or 0
                // if outside the key, the default as SQL text or null, and a final argument that
                // is 1 on every column here.
                Map<String, TableInfo.Column> _columnsPhotoAlbum = new LinkedHashMap<>();
                // uid is the single-column primary key, so it is the only PhotoAlbum column with
                // key position 1.
                _columnsPhotoAlbum.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
                _columnsPhotoAlbum.put("album_name", new TableInfo.Column("album_name", "TEXT", true, 0, null, 1));
                _columnsPhotoAlbum.put("is_lock", new TableInfo.Column("is_lock", "INTEGER", true, 0, null, 1));
                // notNull is false here because password is the one PhotoAlbum column created
                // without NOT NULL.
                _columnsPhotoAlbum.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, 1));
                _columnsPhotoAlbum.put("sort_type", new TableInfo.Column("sort_type", "INTEGER", true, 0, null, 1));
                // The default is compared as the SQL text -1, exactly as it follows DEFAULT in the
                // create statement. Changing the default in one place but not the other makes this
                // table fail validation.
                _columnsPhotoAlbum.put("modification_thumb_id", new TableInfo.Column("modification_thumb_id", "INTEGER", true, 0, "-1", 1));
                _columnsPhotoAlbum.put("shooting_thumb_id", new TableInfo.Column("shooting_thumb_id", "INTEGER", true, 0, "-1", 1));
                _columnsPhotoAlbum.put("photos_count", new TableInfo.Column("photos_count", "INTEGER", true, 0, "-1", 1));
                _columnsPhotoAlbum.put("modification_max_time", new TableInfo.Column("modification_max_time", "INTEGER", true, 0, "-1", 1));
                _columnsPhotoAlbum.put("shooting_thumb_max_time", new TableInfo.Column("shooting_thumb_max_time", "INTEGER", true, 0, "-1", 1));
                _columnsPhotoAlbum.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, 1));
                // PhotoAlbum declares no foreign keys and no indexes, so both expected sets stay
                // empty.
                Set<TableInfo.ForeignKey> _foreignKeysPhotoAlbum = new LinkedHashSet<>();
                Set<TableInfo.Index> _indicesPhotoAlbum = new LinkedHashSet<>();
                TableInfo _infoPhotoAlbum = new TableInfo("PhotoAlbum", _columnsPhotoAlbum, _foreignKeysPhotoAlbum, _indicesPhotoAlbum);
                // The Companion is fetched once and reused to read every later table on the same
                // connection.
                TableInfo.Companion companion = TableInfo.Companion;
                // Reads the table's actual columns, foreign keys and indexes from SQLite over the
                // connection being opened.
                TableInfo _existingPhotoAlbum = companion.read(connection, "PhotoAlbum");
                // A mismatch returns at once. The message names the table and its entity class,
                // then prints the expected shape before the shape found, so the two can be
                // compared line by line.
                if (!_infoPhotoAlbum.equals(_existingPhotoAlbum)) {
                    return new RoomOpenDelegate.ValidationResult(false, "PhotoAlbum(com.ralbenex.database.bean.PhotoAlbum).\n Expected:\n" + _infoPhotoAlbum + "\n Found:\n" + _existingPhotoAlbum);
                } else {
                    // PhotoBean: uid is the single key column, and every other column is required
                    // with no default, as in its create statement.
                    Map<String, TableInfo.Column> _columnsPhotoBean = new LinkedHashMap<>();
                    _columnsPhotoBean.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
                    _columnsPhotoBean.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                    _columnsPhotoBean.put("album_id", new TableInfo.Column("album_id", "INTEGER", true, 0, null, 1));
                    _columnsPhotoBean.put("modification_time", new TableInfo.Column("modification_time", "INTEGER", true, 0, null, 1));
                    _columnsPhotoBean.put("shooting_time", new TableInfo.Column("shooting_time", "INTEGER", true, 0, null, 1));
                    _columnsPhotoBean.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, 1));
                    Set<TableInfo.ForeignKey> _foreignKeysPhotoBean = new LinkedHashSet<>();
                    Set<TableInfo.Index> _indicesPhotoBean = new LinkedHashSet<>();
                    // Each index is non-unique, covers a single column and sorts ascending,
                    // matching one of the three CREATE INDEX statements. An index present in SQL
                    // but missing here, or the other way round, makes PhotoBean fail.
                    _indicesPhotoBean.add(new TableInfo.Index("index_PhotoBean_album_id", false, CollectionsKt.listOf("album_id"), CollectionsKt.listOf("ASC")));
                    _indicesPhotoBean.add(new TableInfo.Index("index_PhotoBean_modification_time", false, CollectionsKt.listOf("modification_time"), CollectionsKt.listOf("ASC")));
                    _indicesPhotoBean.add(new TableInfo.Index("index_PhotoBean_shooting_time", false, CollectionsKt.listOf("shooting_time"), CollectionsKt.listOf("ASC")));
                    TableInfo _infoPhotoBean = new TableInfo("PhotoBean", _columnsPhotoBean, _foreignKeysPhotoBean, _indicesPhotoBean);
                    TableInfo _existingPhotoBean = companion.read(connection, "PhotoBean");
                    if (!_infoPhotoBean.equals(_existingPhotoBean)) {
                        return new RoomOpenDelegate.ValidationResult(false, "PhotoBean(com.ralbenex.database.bean.PhotoBean).\n Expected:\n" + _infoPhotoBean + "\n Found:\n" + _existingPhotoBean);
                    } else {
                        // HairBean: only id has key position 1. The other seven columns are
                        // required INTEGER or TEXT with no defaults.
                        Map<String, TableInfo.Column> _columnsHairBean = new LinkedHashMap<>();
                        _columnsHairBean.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                        _columnsHairBean.put("small", new TableInfo.Column("small", "TEXT", true, 0, null, 1));
                        _columnsHairBean.put("big", new TableInfo.Column("big", "TEXT", true, 0, null, 1));
                        _columnsHairBean.put("viewNum", new TableInfo.Column("viewNum", "INTEGER", true, 0, null, 1));
                        _columnsHairBean.put("pay", new TableInfo.Column("pay", "INTEGER", true, 0, null, 1));
                        _columnsHairBean.put("style", new TableInfo.Column("style", "INTEGER", true, 0, null, 1));
                        _columnsHairBean.put("isMan", new TableInfo.Column("isMan", "INTEGER", true, 0, null, 1));
                        _columnsHairBean.put("isDomestic", new TableInfo.Column("isDomestic", "INTEGER", true, 0, null, 1));
                        Set<TableInfo.ForeignKey> _foreignKeysHairBean = new LinkedHashSet<>();
                        Set<TableInfo.Index> _indicesHairBean = new LinkedHashSet<>();
                        TableInfo _infoHairBean = new TableInfo("HairBean", _columnsHairBean, _foreignKeysHairBean, _indicesHairBean);
                        TableInfo _existingHairBean = companion.read(connection, "HairBean");
                        if (!_infoHairBean.equals(_existingHairBean)) {
                            return new RoomOpenDelegate.ValidationResult(false, "HairBean(com.ralbenex.database.bean.HairBean).\n Expected:\n" + _infoHairBean + "\n Found:\n" + _existingHairBean);
                        } else {
                            // FontBean: id is the sole key column. The eight others are required,
                            // with TEXT for the name, type, URL, region and language columns and
                            // INTEGER for the two counters.
                            Map<String, TableInfo.Column> _columnsFontBean = new LinkedHashMap<>();
                            _columnsFontBean.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                            _columnsFontBean.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                            _columnsFontBean.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                            _columnsFontBean.put("coverUrl", new TableInfo.Column("coverUrl", "TEXT", true, 0, null, 1));
                            _columnsFontBean.put("fontUrl", new TableInfo.Column("fontUrl", "TEXT", true, 0, null, 1));
                            _columnsFontBean.put("viewNum", new TableInfo.Column("viewNum", "INTEGER", true, 0, null, 1));
                            _columnsFontBean.put("likeNum", new TableInfo.Column("likeNum", "INTEGER", true, 0, null, 1));
                            _columnsFontBean.put("region", new TableInfo.Column("region", "TEXT", true, 0, null, 1));
                            _columnsFontBean.put("fontLanguage", new TableInfo.Column("fontLanguage", "TEXT", true, 0, null, 1));
                            Set<TableInfo.ForeignKey> _foreignKeysFontBean = new LinkedHashSet<>();
                            Set<TableInfo.Index> _indicesFontBean = new LinkedHashSet<>();
                            TableInfo _infoFontBean = new TableInfo("FontBean", _columnsFontBean, _foreignKeysFontBean, _indicesFontBean);
                            TableInfo _existingFontBean = companion.read(connection, "FontBean");
                            if (!_infoFontBean.equals(_existingFontBean)) {
                                return new RoomOpenDelegate.ValidationResult(false, "FontBean(com.ralbenex.database.bean.FontBean).\n Expected:\n" + _infoFontBean + "\n Found:\n" + _existingFontBean);
                            } else {
                                // UpdateInfo: name is a TEXT primary key at position 1, and
                                // signature is expected to be nullable, matching its create
                                // statement.
                                Map<String, TableInfo.Column> _columnsUpdateInfo = new LinkedHashMap<>();
                                _columnsUpdateInfo.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, 1));
                                _columnsUpdateInfo.put("signature", new TableInfo.Column("signature", "TEXT", false, 0, null, 1));
                                _columnsUpdateInfo.put("updateTime", new TableInfo.Column("updateTime", "TEXT", true, 0, null, 1));
                                Set<TableInfo.ForeignKey> _foreignKeysUpdateInfo = new LinkedHashSet<>();
                                Set<TableInfo.Index> _indicesUpdateInfo = new LinkedHashSet<>();
                                TableInfo _infoUpdateInfo = new TableInfo("UpdateInfo", _columnsUpdateInfo, _foreignKeysUpdateInfo, _indicesUpdateInfo);
                                TableInfo _existingUpdateInfo = companion.read(connection, "UpdateInfo");
                                if (!_infoUpdateInfo.equals(_existingUpdateInfo)) {
                                    return new RoomOpenDelegate.ValidationResult(false, "UpdateInfo(com.ralbenex.database.bean.UpdateInfo).\n Expected:\n" + _infoUpdateInfo + "\n Found:\n" + _existingUpdateInfo);
                                } else {
                                    // StickersBean: id is the only key column. type on the line
                                    // that sets notNull false is the one nullable column.
                                    Map<String, TableInfo.Column> _columnsStickersBean = new LinkedHashMap<>();
                                    _columnsStickersBean.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                                    _columnsStickersBean.put("small", new TableInfo.Column("small", "TEXT", true, 0, null, 1));
                                    _columnsStickersBean.put("big", new TableInfo.Column("big", "TEXT", true, 0, null, 1));
                                    _columnsStickersBean.put("viewNum", new TableInfo.Column("viewNum", "INTEGER", true, 0, null, 1));
                                    _columnsStickersBean.put("pay", new TableInfo.Column("pay", "INTEGER", true, 0, null, 1));
                                    _columnsStickersBean.put("style", new TableInfo.Column("style", "INTEGER", true, 0, null, 1));
                                    _columnsStickersBean.put("isDomestic", new TableInfo.Column("isDomestic", "INTEGER", true, 0, null, 1));
                                    _columnsStickersBean.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
                                    _columnsStickersBean.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
                                    Set<TableInfo.ForeignKey> _foreignKeysStickersBean = new LinkedHashSet<>();
                                    Set<TableInfo.Index> _indicesStickersBean = new LinkedHashSet<>();
                                    TableInfo _infoStickersBean = new TableInfo("StickersBean", _columnsStickersBean, _foreignKeysStickersBean, _indicesStickersBean);
                                    TableInfo _existingStickersBean = companion.read(connection, "StickersBean");
                                    if (!_infoStickersBean.equals(_existingStickersBean)) {
                                        return new RoomOpenDelegate.ValidationResult(false, "StickersBean(com.ralbenex.database.bean.StickersBean).\n Expected:\n" + _infoStickersBean + "\n Found:\n" + _existingStickersBean);
                                    } else {
                                        // GetStickersIdBean: className and isDomestic take key
                                        // positions 1 and 2, in the order of PRIMARY
                                        // KEY(`className`, `isDomestic`). Swapping the two numbers
                                        // would describe a different key and fail the check.
                                        Map<String, TableInfo.Column> _columnsGetStickersIdBean = new LinkedHashMap<>();
                                        _columnsGetStickersIdBean.put("className", new TableInfo.Column("className", "TEXT", true, 1, null, 1));
                                        _columnsGetStickersIdBean.put("names", new TableInfo.Column("names", "TEXT", true, 0, null, 1));
                                        _columnsGetStickersIdBean.put("classNameUrl", new TableInfo.Column("classNameUrl", "TEXT", true, 0, null, 1));
                                        _columnsGetStickersIdBean.put("updateTime", new TableInfo.Column("updateTime", "TEXT", true, 0, null, 1));
                                        _columnsGetStickersIdBean.put("isDomestic", new TableInfo.Column("isDomestic", "INTEGER", true, 2, null, 1));
                                        Set<TableInfo.ForeignKey> _foreignKeysGetStickersIdBean = new LinkedHashSet<>();
                                        Set<TableInfo.Index> _indicesGetStickersIdBean = new LinkedHashSet<>();
                                        TableInfo _infoGetStickersIdBean = new TableInfo("GetStickersIdBean", _columnsGetStickersIdBean, _foreignKeysGetStickersIdBean, _indicesGetStickersIdBean);
                                        TableInfo _existingGetStickersIdBean = companion.read(connection, "GetStickersIdBean");
                                        if (!_infoGetStickersIdBean.equals(_existingGetStickersIdBean)) {
                                            return new RoomOpenDelegate.ValidationResult(false, "GetStickersIdBean(com.ralbenex.database.bean.GetStickersIdBean).\n Expected:\n" + _infoGetStickersIdBean + "\n Found:\n" + _existingGetStickersIdBean);
                                        } else {
                                            // BackgroundBean: isDomestic is the sixth column but
                                            // holds key position 2, because positions follow the
                                            // order inside the PRIMARY KEY clause, not the column
                                            // order. Here id is 1 and isDomestic is 2.
                                            Map<String, TableInfo.Column> _columnsBackgroundBean = new LinkedHashMap<>();
                                            _columnsBackgroundBean.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                                            _columnsBackgroundBean.put("small", new TableInfo.Column("small", "TEXT", true, 0, null, 1));
                                            _columnsBackgroundBean.put("big", new TableInfo.Column("big", "TEXT", true, 0, null, 1));
                                            _columnsBackgroundBean.put("viewNum", new TableInfo.Column("viewNum", "INTEGER", true, 0, null, 1));
                                            _columnsBackgroundBean.put("isLock", new TableInfo.Column("isLock", "INTEGER", true, 0, null, 1));
                                            _columnsBackgroundBean.put("isDomestic", new TableInfo.Column("isDomestic", "INTEGER", true, 2, null, 1));
                                            _columnsBackgroundBean.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
                                            _columnsBackgroundBean.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
                                            Set<TableInfo.ForeignKey> _foreignKeysBackgroundBean = new LinkedHashSet<>();
                                            Set<TableInfo.Index> _indicesBackgroundBean = new LinkedHashSet<>();
                                            TableInfo _infoBackgroundBean = new TableInfo("BackgroundBean", _columnsBackgroundBean, _foreignKeysBackgroundBean, _indicesBackgroundBean);
                                            TableInfo _existingBackgroundBean = companion.read(connection, "BackgroundBean");
                                            if (!_infoBackgroundBean.equals(_existingBackgroundBean)) {
                                                return new RoomOpenDelegate.ValidationResult(false, "BackgroundBean(com.ralbenex.database.bean.BackgroundBean).\n Expected:\n" + _infoBackgroundBean + "\n Found:\n" + _existingBackgroundBean);
                                            } else {
                                                // GetBackgroundIdBean: same shape as
                                                // GetStickersIdBean, with className at key position
                                                // 1 and isDomestic at 2.
                                                Map<String, TableInfo.Column> _columnsGetBackgroundIdBean = new LinkedHashMap<>();
                                                _columnsGetBackgroundIdBean.put("className", new TableInfo.Column("className", "TEXT", true, 1, null, 1));
                                                _columnsGetBackgroundIdBean.put("names", new TableInfo.Column("names", "TEXT", true, 0, null, 1));
                                                _columnsGetBackgroundIdBean.put("classNameUrl", new TableInfo.Column("classNameUrl", "TEXT", true, 0, null, 1));
                                                _columnsGetBackgroundIdBean.put("updateTime", new TableInfo.Column("updateTime", "TEXT", true, 0, null, 1));
                                                _columnsGetBackgroundIdBean.put("isDomestic", new TableInfo.Column("isDomestic", "INTEGER", true, 2, null, 1));
                                                Set<TableInfo.ForeignKey> _foreignKeysGetBackgroundIdBean = new LinkedHashSet<>();
                                                Set<TableInfo.Index> _indicesGetBackgroundIdBean = new LinkedHashSet<>();
                                                TableInfo _infoGetBackgroundIdBean = new TableInfo("GetBackgroundIdBean", _columnsGetBackgroundIdBean, _foreignKeysGetBackgroundIdBean, _indicesGetBackgroundIdBean);
                                                TableInfo _existingGetBackgroundIdBean = companion.read(connection, "GetBackgroundIdBean");
                                                if (!_infoGetBackgroundIdBean.equals(_existingGetBackgroundIdBean)) {
                                                    return new RoomOpenDelegate.ValidationResult(false, "GetBackgroundIdBean(com.ralbenex.database.bean.GetBackgroundIdBean).\n Expected:\n" + _infoGetBackgroundIdBean + "\n Found:\n" + _existingGetBackgroundIdBean);
                                                } else {
                                                    // TutorialAllBean: fourteen required columns with id
                                                    // as the single key. Names such as cover_url,
                                                    // baseSign and view_num must be spelled exactly as
                                                    // in the create statement, because columns are
                                                    // matched by name.
                                                    Map<String, TableInfo.Column> _columnsTutorialAllBean = new LinkedHashMap<>();
                                                    _columnsTutorialAllBean.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                                                    _columnsTutorialAllBean.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                                                    _columnsTutorialAllBean.put("desc", new TableInfo.Column("desc", "TEXT", true, 0, null, 1));
                                                    _columnsTutorialAllBean.put("cover_url", new TableInfo.Column("cover_url", "TEXT", true, 0, null, 1));
                                                    _columnsTutorialAllBean.put("items", new TableInfo.Column("items", "TEXT", true, 0, null, 1));
                                                    _columnsTutorialAllBean.put("sign", new TableInfo.Column("sign", "TEXT", true, 0, null, 1));
                                                    _columnsTutorialAllBean.put("baseSign", new TableInfo.Column("baseSign", "TEXT", true, 0, null, 1));
                                                    _columnsTutorialAllBean.put("keyword", new TableInfo.Column("keyword", "TEXT", true, 0, null, 1));
                                                    _columnsTutorialAllBean.put("view_num", new TableInfo.Column("view_num", "INTEGER", true, 0, null, 1));
                                                    _columnsTutorialAllBean.put("like_num", new TableInfo.Column("like_num", "INTEGER", true, 0, null, 1));
                                                    _columnsTutorialAllBean.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, 1));
                                                    _columnsTutorialAllBean.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
                                                    _columnsTutorialAllBean.put("isDomestic", new TableInfo.Column("isDomestic", "INTEGER", true, 0, null, 1));
                                                    _columnsTutorialAllBean.put("language", new TableInfo.Column("language", "TEXT", true, 0, null, 1));
                                                    Set<TableInfo.ForeignKey> _foreignKeysTutorialAllBean = new LinkedHashSet<>();
                                                    Set<TableInfo.Index> _indicesTutorialAllBean = new LinkedHashSet<>();
                                                    TableInfo _infoTutorialAllBean = new TableInfo("TutorialAllBean", _columnsTutorialAllBean, _foreignKeysTutorialAllBean, _indicesTutorialAllBean);
                                                    TableInfo _existingTutorialAllBean = companion.read(connection, "TutorialAllBean");
                                                    if (!_infoTutorialAllBean.equals(_existingTutorialAllBean)) {
                                                        return new RoomOpenDelegate.ValidationResult(false, "TutorialAllBean(com.ralbenex.database.bean.TutorialAllBean).\n Expected:\n" + _infoTutorialAllBean + "\n Found:\n" + _existingTutorialAllBean);
                                                    } else {
                                                        // PuzzleTextureBean: id is the sole key. className
                                                        // is the one column here with a default.
                                                        Map<String, TableInfo.Column> _columnsPuzzleTextureBean = new LinkedHashMap<>();
                                                        _columnsPuzzleTextureBean.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                                                        _columnsPuzzleTextureBean.put("small", new TableInfo.Column("small", "TEXT", true, 0, null, 1));
                                                        _columnsPuzzleTextureBean.put("big", new TableInfo.Column("big", "TEXT", true, 0, null, 1));
                                                        _columnsPuzzleTextureBean.put("viewNum", new TableInfo.Column("viewNum", "INTEGER", true, 0, null, 1));
                                                        _columnsPuzzleTextureBean.put("vip", new TableInfo.Column("vip", "INTEGER", true, 0, null, 1));
                                                        _columnsPuzzleTextureBean.put("isDomestic", new TableInfo.Column("isDomestic", "INTEGER", true, 0, null, 1));
                                                        // The default is given with its SQL quotes, exactly
                                                        // as written after DEFAULT in the create statement,
                                                        // so dropping the quotes would not match.
                                                        _columnsPuzzleTextureBean.put("className", new TableInfo.Column("className", "TEXT", true, 0, "''", 1));
                                                        Set<TableInfo.ForeignKey> _foreignKeysPuzzleTextureBean = new LinkedHashSet<>();
                                                        Set<TableInfo.Index> _indicesPuzzleTextureBean = new LinkedHashSet<>();
                                                        TableInfo _infoPuzzleTextureBean = new TableInfo("PuzzleTextureBean", _columnsPuzzleTextureBean, _foreignKeysPuzzleTextureBean, _indicesPuzzleTextureBean);
                                                        TableInfo _existingPuzzleTextureBean = companion.read(connection, "PuzzleTextureBean");
                                                        if (!_infoPuzzleTextureBean.equals(_existingPuzzleTextureBean)) {
                                                            return new RoomOpenDelegate.ValidationResult(false, "PuzzleTextureBean(com.ralbenex.database.bean.PuzzleTextureBean).\n Expected:\n" + _infoPuzzleTextureBean + "\n Found:\n" + _existingPuzzleTextureBean);
                                                        } else {
                                                            // MaterialTypeBean: the same five-column shape and
                                                            // (className, isDomestic) key positions 1 and 2 as
                                                            // the other type tables.
                                                            Map<String, TableInfo.Column> _columnsMaterialTypeBean = new LinkedHashMap<>();
                                                            _columnsMaterialTypeBean.put("className", new TableInfo.Column("className", "TEXT", true, 1, null, 1));
                                                            _columnsMaterialTypeBean.put("names", new TableInfo.Column("names", "TEXT", true, 0, null, 1));
                                                            _columnsMaterialTypeBean.put("classNameUrl", new TableInfo.Column("classNameUrl", "TEXT", true, 0, null, 1));
                                                            _columnsMaterialTypeBean.put("updateTime", new TableInfo.Column("updateTime", "TEXT", true, 0, null, 1));
                                                            _columnsMaterialTypeBean.put("isDomestic", new TableInfo.Column("isDomestic", "INTEGER", true, 2, null, 1));
                                                            Set<TableInfo.ForeignKey> _foreignKeysMaterialTypeBean = new LinkedHashSet<>();
                                                            Set<TableInfo.Index> _indicesMaterialTypeBean = new LinkedHashSet<>();
                                                            TableInfo _infoMaterialTypeBean = new TableInfo("MaterialTypeBean", _columnsMaterialTypeBean, _foreignKeysMaterialTypeBean, _indicesMaterialTypeBean);
                                                            TableInfo _existingMaterialTypeBean = companion.read(connection, "MaterialTypeBean");
                                                            if (!_infoMaterialTypeBean.equals(_existingMaterialTypeBean)) {
                                                                return new RoomOpenDelegate.ValidationResult(false, "MaterialTypeBean(com.ralbenex.database.bean.MaterialTypeBean).\n Expected:\n" + _infoMaterialTypeBean + "\n Found:\n" + _existingMaterialTypeBean);
                                                            } else {
                                                                // MuscleBean: key position 1 goes to id alone.
                                                                // isDomestic stays at 0, matching PRIMARY KEY(`id`)
                                                                // in its create statement.
                                                                Map<String, TableInfo.Column> _columnsMuscleBean = new LinkedHashMap<>();
                                                                _columnsMuscleBean.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                                                                _columnsMuscleBean.put("small", new TableInfo.Column("small", "TEXT", true, 0, null, 1));
                                                                _columnsMuscleBean.put("big", new TableInfo.Column("big", "TEXT", true, 0, null, 1));
                                                                _columnsMuscleBean.put("viewNum", new TableInfo.Column("viewNum", "INTEGER", true, 0, null, 1));
                                                                _columnsMuscleBean.put("vip", new TableInfo.Column("vip", "INTEGER", true, 0, null, 1));
                                                                _columnsMuscleBean.put("className", new TableInfo.Column("className", "TEXT", true, 0, null, 1));
                                                                _columnsMuscleBean.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                                                                _columnsMuscleBean.put("isMan", new TableInfo.Column("isMan", "INTEGER", true, 0, null, 1));
                                                                _columnsMuscleBean.put("isDomestic", new TableInfo.Column("isDomestic", "INTEGER", true, 0, null, 1));
                                                                Set<TableInfo.ForeignKey> _foreignKeysMuscleBean = new LinkedHashSet<>();
                                                                Set<TableInfo.Index> _indicesMuscleBean = new LinkedHashSet<>();
                                                                TableInfo _infoMuscleBean = new TableInfo("MuscleBean", _columnsMuscleBean, _foreignKeysMuscleBean, _indicesMuscleBean);
                                                                TableInfo _existingMuscleBean = companion.read(connection, "MuscleBean");
                                                                if (!_infoMuscleBean.equals(_existingMuscleBean)) {
                                                                    return new RoomOpenDelegate.ValidationResult(false, "MuscleBean(com.ralbenex.database.bean.MuscleBean).\n Expected:\n" + _infoMuscleBean + "\n Found:\n" + _existingMuscleBean);
                                                                } else {
                                                                    // MaskTypeBean: the same (className, isDomestic) key
                                                                    // at positions 1 and 2 as the other type tables.
                                                                    Map<String, TableInfo.Column> _columnsMaskTypeBean = new LinkedHashMap<>();
                                                                    _columnsMaskTypeBean.put("className", new TableInfo.Column("className", "TEXT", true, 1, null, 1));
                                                                    _columnsMaskTypeBean.put("names", new TableInfo.Column("names", "TEXT", true, 0, null, 1));
                                                                    _columnsMaskTypeBean.put("classNameUrl", new TableInfo.Column("classNameUrl", "TEXT", true, 0, null, 1));
                                                                    _columnsMaskTypeBean.put("updateTime", new TableInfo.Column("updateTime", "TEXT", true, 0, null, 1));
                                                                    _columnsMaskTypeBean.put("isDomestic", new TableInfo.Column("isDomestic", "INTEGER", true, 2, null, 1));
                                                                    Set<TableInfo.ForeignKey> _foreignKeysMaskTypeBean = new LinkedHashSet<>();
                                                                    Set<TableInfo.Index> _indicesMaskTypeBean = new LinkedHashSet<>();
                                                                    TableInfo _infoMaskTypeBean = new TableInfo("MaskTypeBean", _columnsMaskTypeBean, _foreignKeysMaskTypeBean, _indicesMaskTypeBean);
                                                                    TableInfo _existingMaskTypeBean = companion.read(connection, "MaskTypeBean");
                                                                    if (!_infoMaskTypeBean.equals(_existingMaskTypeBean)) {
                                                                        return new RoomOpenDelegate.ValidationResult(false, "MaskTypeBean(com.ralbenex.database.bean.MaskTypeBean).\n Expected:\n" + _infoMaskTypeBean + "\n Found:\n" + _existingMaskTypeBean);
                                                                    } else {
                                                                        // MaskBean: id is at key position 1 and isDomestic
                                                                        // at 2, even though isDomestic is the seventh
                                                                        // column, matching PRIMARY KEY(`id`, `isDomestic`).
                                                                        Map<String, TableInfo.Column> _columnsMaskBean = new LinkedHashMap<>();
                                                                        _columnsMaskBean.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                                                                        _columnsMaskBean.put("small", new TableInfo.Column("small", "TEXT", true, 0, null, 1));
                                                                        _columnsMaskBean.put("big", new TableInfo.Column("big", "TEXT", true, 0, null, 1));
                                                                        _columnsMaskBean.put("viewNum", new TableInfo.Column("viewNum", "INTEGER", true, 0, null, 1));
                                                                        _columnsMaskBean.put("isVip", new TableInfo.Column("isVip", "INTEGER", true, 0, null, 1));
                                                                        _columnsMaskBean.put("className", new TableInfo.Column("className", "TEXT", true, 0, null, 1));
                                                                        _columnsMaskBean.put("isDomestic", new TableInfo.Column("isDomestic", "INTEGER", true, 2, null, 1));
                                                                        _columnsMaskBean.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
                                                                        Set<TableInfo.ForeignKey> _foreignKeysMaskBean = new LinkedHashSet<>();
                                                                        Set<TableInfo.Index> _indicesMaskBean = new LinkedHashSet<>();
                                                                        TableInfo _infoMaskBean = new TableInfo("MaskBean", _columnsMaskBean, _foreignKeysMaskBean, _indicesMaskBean);
                                                                        TableInfo _existingMaskBean = companion.read(connection, "MaskBean");
                                                                        if (!_infoMaskBean.equals(_existingMaskBean)) {
                                                                            return new RoomOpenDelegate.ValidationResult(false, "MaskBean(com.ralbenex.database.bean.MaskBean).\n Expected:\n" + _infoMaskBean + "\n Found:\n" + _existingMaskBean);
                                                                        } else {
                                                                            // CollectionBean: the three key columns take
                                                                            // positions 1, 2 and 3 in the order of PRIMARY
                                                                            // KEY(collectionType, collectionKey, isDomestic).
                                                                            // collectionTime and collectionParameter are 0,
                                                                            // outside the key.
                                                                            Map<String, TableInfo.Column> _columnsCollectionBean = new LinkedHashMap<>();
                                                                            _columnsCollectionBean.put("collectionType", new TableInfo.Column("collectionType", "INTEGER", true, 1, null, 1));
                                                                            _columnsCollectionBean.put("collectionKey", new TableInfo.Column("collectionKey", "INTEGER", true, 2, null, 1));
                                                                            _columnsCollectionBean.put("isDomestic", new TableInfo.Column("isDomestic", "INTEGER", true, 3, null, 1));
                                                                            _columnsCollectionBean.put("collectionTime", new TableInfo.Column("collectionTime", "INTEGER", true, 0, null, 1));
                                                                            _columnsCollectionBean.put("collectionParameter", new TableInfo.Column("collectionParameter", "TEXT", true, 0, null, 1));
                                                                            Set<TableInfo.ForeignKey> _foreignKeysCollectionBean = new LinkedHashSet<>();
                                                                            Set<TableInfo.Index> _indicesCollectionBean = new LinkedHashSet<>();
                                                                            TableInfo _infoCollectionBean = new TableInfo("CollectionBean", _columnsCollectionBean, _foreignKeysCollectionBean, _indicesCollectionBean);
                                                                            TableInfo _existingCollectionBean = companion.read(connection, "CollectionBean");
                                                                            if (!_infoCollectionBean.equals(_existingCollectionBean)) {
                                                                                return new RoomOpenDelegate.ValidationResult(false, "CollectionBean(com.ralbenex.database.bean.collection.CollectionBean).\n Expected:\n" + _infoCollectionBean + "\n Found:\n" + _existingCollectionBean);
                                                                            } else {
                                                                                // PuzzleTypeBean: last in the chain, with the same
                                                                                // five columns and two-part key as the other type
                                                                                // tables.
                                                                                Map<String, TableInfo.Column> _columnsPuzzleTypeBean = new LinkedHashMap<>();
                                                                                _columnsPuzzleTypeBean.put("className", new TableInfo.Column("className", "TEXT", true, 1, null, 1));
                                                                                _columnsPuzzleTypeBean.put("names", new TableInfo.Column("names", "TEXT", true, 0, null, 1));
                                                                                _columnsPuzzleTypeBean.put("classNameUrl", new TableInfo.Column("classNameUrl", "TEXT", true, 0, null, 1));
                                                                                _columnsPuzzleTypeBean.put("updateTime", new TableInfo.Column("updateTime", "TEXT", true, 0, null, 1));
                                                                                _columnsPuzzleTypeBean.put("isDomestic", new TableInfo.Column("isDomestic", "INTEGER", true, 2, null, 1));
                                                                                Set<TableInfo.ForeignKey> _foreignKeysPuzzleTypeBean = new LinkedHashSet<>();
                                                                                Set<TableInfo.Index> _indicesPuzzleTypeBean = new LinkedHashSet<>();
                                                                                TableInfo _infoPuzzleTypeBean = new TableInfo("PuzzleTypeBean", _columnsPuzzleTypeBean, _foreignKeysPuzzleTypeBean, _indicesPuzzleTypeBean);
                                                                                TableInfo _existingPuzzleTypeBean = companion.read(connection, "PuzzleTypeBean");
                                                                                // Returns either the PuzzleTypeBean failure or, when
                                                                                // this last table also matches, the only success
                                                                                // result of the whole chain.
                                                                                return !_infoPuzzleTypeBean.equals(_existingPuzzleTypeBean) ? new RoomOpenDelegate.ValidationResult(false, "PuzzleTypeBean(com.ralbenex.database.bean.PuzzleTypeBean).\n Expected:\n" + _infoPuzzleTypeBean + "\n Found:\n" + _existingPuzzleTypeBean) : new RoomOpenDelegate.ValidationResult(true, null);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
        // Each call builds a new delegate, and its hooks refer back to this database through
        // TelsaTecDatabase_Impl.this.
        return _openDelegate;
    }

    /**
     * No automatic migration step needs a spec object, so Room requires none to be registered on
     * the database builder.
     */
    @Override
    @NonNull2
    public Set<KClass<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecClasses() {
        Set<KClass<? extends AutoMigrationSpec>> specClasses = new LinkedHashSet<>();
        return specClasses;
    }

    /**
     * Maps each of the fifteen DAO interfaces, not their implementation classes, to the converter
     * classes that its implementation reports through its companion. Room checks this map against
     * the type converters supplied to the builder.
     */
    @Override
    @NonNull2
    public Map<KClass<?>, List<KClass<?>>> getRequiredTypeConverterClasses() {
        Map converters = new LinkedHashMap();
        // Keys come from the interface classes that the getters below return, which is the type
        // Room looks up, not the _Impl type.
        converters.put(Reflection.getOrCreateKotlinClass(PhotoAlbumDao.class), PhotoAlbumDao_Impl.Companion.getRequiredConverters());
        converters.put(Reflection.getOrCreateKotlinClass(HairDao.class), HairDao_Impl.Companion.getRequiredConverters());
        converters.put(Reflection.getOrCreateKotlinClass(FontDao.class), FontDao_Impl.Companion.getRequiredConverters());
        converters.put(Reflection.getOrCreateKotlinClass(StickersIdDao.class), StickersIdDao_Impl.Companion.getRequiredConverters());
        converters.put(Reflection.getOrCreateKotlinClass(StickersDao.class), StickersDao_Impl.Companion.getRequiredConverters());
        converters.put(Reflection.getOrCreateKotlinClass(BackgroundIdDao.class), BackgroundIdDao_Impl.Companion.getRequiredConverters());
        converters.put(Reflection.getOrCreateKotlinClass(BackgroundDao.class), BackgroundDao_Impl.Companion.getRequiredConverters());
        converters.put(Reflection.getOrCreateKotlinClass(TutorialDao.class), TutorialDao_Impl.Companion.getRequiredConverters());
        converters.put(Reflection.getOrCreateKotlinClass(PuzzleTextureDao.class), PuzzleTextureDao_Impl.Companion.getRequiredConverters());
        converters.put(Reflection.getOrCreateKotlinClass(PuzzleTypeDao.class), PuzzleTypeDao_Impl.Companion.getRequiredConverters());
        converters.put(Reflection.getOrCreateKotlinClass(MaterialTypeDao.class), MaterialTypeDao_Impl.Companion.getRequiredConverters());
        converters.put(Reflection.getOrCreateKotlinClass(MuscleDao.class), MuscleDao_Impl.Companion.getRequiredConverters());
        converters.put(Reflection.getOrCreateKotlinClass(MaskTypeDao.class), MaskTypeDao_Impl.Companion.getRequiredConverters());
        converters.put(Reflection.getOrCreateKotlinClass(MaskDao.class), MaskDao_Impl.Companion.getRequiredConverters());
        converters.put(Reflection.getOrCreateKotlinClass(CollectionDao.class), CollectionDao_Impl.Companion.getRequiredConverters());
        return converters;
    }

    /**
     * This getter and the others below each return the DAO held by the matching lazy field,
     * building it on the first call and returning the same instance after that. The getters appear
     * in a different order from the fields, which has no effect because each reads its own field.
     */
    @Override
    @NonNull2
    public BackgroundDao getBackgroundDao() {
        return backgroundDao$delegate.getValue();
    }

    @Override
    @NonNull2
    public BackgroundIdDao getBackgroundIdDao() {
        return backgroundIdDao$delegate.getValue();
    }

    @Override
    @NonNull2
    public CollectionDao getCollectionDao() {
        return collectionDao$delegate.getValue();
    }

    @Override
    @NonNull2
    public FontDao getFontDao() {
        return fontDao$delegate.getValue();
    }

    @Override
    @NonNull2
    public HairDao getHairDao() {
        return hairDao$delegate.getValue();
    }

    @Override
    @NonNull2
    public MaskDao getMaskDao() {
        return maskDao$delegate.getValue();
    }

    @Override
    @NonNull2
    public MaskTypeDao getMaskTypeDao() {
        return maskTypeDao$delegate.getValue();
    }

    @Override
    @NonNull2
    public MaterialTypeDao getMaterialTypeDao() {
        return materialTypeDao$delegate.getValue();
    }

    @Override
    @NonNull2
    public MuscleDao getMuscleDao() {
        return muscleDao$delegate.getValue();
    }

    @Override
    @NonNull2
    public PuzzleTextureDao getPuzzleTextureDao() {
        return puzzleTextureDao$delegate.getValue();
    }

    @Override
    @NonNull2
    public PuzzleTypeDao getPuzzleTypeDao() {
        return puzzleTypeDao$delegate.getValue();
    }

    @Override
    @NonNull2
    public StickersDao getStickersDao() {
        return stickersDao$delegate.getValue();
    }

    @Override
    @NonNull2
    public StickersIdDao getStickersIdDao() {
        return stickersIdDao$delegate.getValue();
    }

    @Override
    @NonNull2
    public TutorialDao getTutorialDao() {
        return tutorialDao$delegate.getValue();
    }

    /**
     * Reads the first lazy field declared above, which builds a PhotoAlbumDao_Impl bound to this
     * database on first use.
     */
    @Override
    @NonNull2
    public PhotoAlbumDao getPhotoAlbumDao() {
        return photoAlbumDao$delegate.getValue();
    }

    /**
     * Each factory builds a new DAO implementation on the given database. The lazy fields call
     * these, so calling one directly gives a second, separate instance, not the one the getter
     * returns.
     */
    public static PhotoAlbumDao_Impl createPhotoAlbumDao(TelsaTecDatabase_Impl _this) {
        return new PhotoAlbumDao_Impl(_this);
    }

    public static HairDao_Impl createHairDao(TelsaTecDatabase_Impl _this) {
        return new HairDao_Impl(_this);
    }

    public static FontDao_Impl createFontDao(TelsaTecDatabase_Impl _this) {
        return new FontDao_Impl(_this);
    }

    public static StickersDao_Impl createStickersDao(TelsaTecDatabase_Impl _this) {
        return new StickersDao_Impl(_this);
    }

    public static StickersIdDao_Impl createStickersIdDao(TelsaTecDatabase_Impl _this) {
        return new StickersIdDao_Impl(_this);
    }

    public static BackgroundDao_Impl createBackgroundDao(TelsaTecDatabase_Impl _this) {
        return new BackgroundDao_Impl(_this);
    }

    public static BackgroundIdDao_Impl createBackgroundIdDao(TelsaTecDatabase_Impl _this) {
        return new BackgroundIdDao_Impl(_this);
    }

    public static TutorialDao_Impl createTutorialDao(TelsaTecDatabase_Impl _this) {
        return new TutorialDao_Impl(_this);
    }

    public static PuzzleTextureDao_Impl createPuzzleTextureDao(TelsaTecDatabase_Impl _this) {
        return new PuzzleTextureDao_Impl(_this);
    }

    public static PuzzleTypeDao_Impl createPuzzleTypeDao(TelsaTecDatabase_Impl _this) {
        return new PuzzleTypeDao_Impl(_this);
    }

    public static MaterialTypeDao_Impl createMaterialTypeDao(TelsaTecDatabase_Impl _this) {
        return new MaterialTypeDao_Impl(_this);
    }

    public static MuscleDao_Impl createMuscleDao(TelsaTecDatabase_Impl _this) {
        return new MuscleDao_Impl(_this);
    }

    public static MaskTypeDao_Impl createMaskTypeDao(TelsaTecDatabase_Impl _this) {
        return new MaskTypeDao_Impl(_this);
    }

    public static MaskDao_Impl createMaskDao(TelsaTecDatabase_Impl _this) {
        return new MaskDao_Impl(_this);
    }

    /**
     * Last of the fifteen factories, used by collectionDao$delegate in the same way as the others.
     */
    public static CollectionDao_Impl createCollectionDao(TelsaTecDatabase_Impl _this) {
        return new CollectionDao_Impl(_this);
    }

    /**
     * Static bridge that onOpen uses to reach the database from inside the anonymous delegate. It
     * passes the open connection to internalInitInvalidationTracker, which sets up the tracker
     * built by createInvalidationTracker.
     */
    public static final void initTrackerOnOpen(TelsaTecDatabase_Impl database, SQLiteConnection connection) {
        database.internalInitInvalidationTracker(connection);
    }
}
