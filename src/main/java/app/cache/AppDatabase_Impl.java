/*
 * Supplies Room with the open helper, invalidation tracker and DAO for the single `cache` table.
 * createOpenHelper wraps a version-1 RoomOpenHelper delegate in the configured SQLite helper
 * factory. The delegate creates the table and the identity row, and on open it keeps the database
 * and starts the tracker. cacheDao lazily builds one CacheDaoImpl bound to this database.
 */
package app.cache;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

/**
 * Written by hand in place of the class Room's annotation processor would generate: the cache
 * table has no primary key, so the processor cannot be used. The columns are the ones
 * CacheDaoImpl reads.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Passed as both identity hashes and also stored in room_master_table, so the stored and
     * expected hashes match.
     */
    public static final String IDENTITY = "cache-table-1";
    /**
     * No column is a primary key and `_id` is a plain nullable INTEGER, so identical rows can
     * coexist.
     */
    public static final String CREATE_CACHE = "CREATE TABLE IF NOT EXISTS `cache` (`_id` INTEGER, "
            + "`package` TEXT, `cn_name` TEXT, `en_name` TEXT, `filepath` TEXT)";
    public volatile CacheDao cacheDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL(CREATE_CACHE);
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `cache`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Stores the opened database in the inherited field before the tracker is
                // initialised on it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Accepts any existing schema, so no opened database is rejected at this step.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY, IDENTITY);
        return config.sqliteOpenHelperFactory.create(
                SupportSQLiteOpenHelper.Configuration.builder(config.context)
                        .name(config.name)
                        .callback(openHelper)
                        .build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap<>(), new HashMap<>(), "cache");
    }

    @Override
    public void clearAllTables() {
        // Room refuses this on the main thread unless main-thread queries were allowed.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            db.execSQL("DELETE FROM `cache`");
            setTransactionSuccessful();
        } finally {
            // Runs even if the delete throws, so the transaction is always closed; without
            // setTransactionSuccessful the delete is rolled back.
            endTransaction();
        }
    }

    @Override
    public CacheDao cacheDao() {
        // Double-checked locking on the volatile field: only the first caller builds the DAO, and
        // later calls skip the lock.
        if (cacheDao == null) {
            synchronized (this) {
                if (cacheDao == null) {
                    cacheDao = new CacheDaoImpl(this);
                }
            }
        }
        return cacheDao;
    }
}
