package app.cache;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * Holds the cache table. Open it with Room.databaseBuilder(context, AppDatabase.class, name);
 * Room then builds the hand-written AppDatabase_Impl.
 */
@Database(entities = {CacheEntity.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract CacheDao cacheDao();
}
