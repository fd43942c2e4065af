/*
 * Runs the CacheDao query by hand. It binds the package name to the single placeholder and reads
 * the cursor row by row into CacheEntity objects through the five-argument constructor. A finally
 * block then closes the cursor and releases the pooled statement, whether mapping succeeds or
 * throws.
 */
package app.cache;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

public final class CacheDaoImpl implements CacheDao {
  public final RoomDatabase database;

  public CacheDaoImpl(RoomDatabase database) {
    this.database = database;
  }

  @Override
  public List<CacheEntity> queryByPackage(String packageName) {
    final String sql = "SELECT * FROM cache WHERE package = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    int _argIndex = 1;
    // A null name binds SQL NULL; since package = NULL is never true, the list then comes back
    // empty.
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column indexes are resolved once before the loop; a missing column throws here, before any
      // row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "package");
      final int _cursorIndexOfCnName = CursorUtil.getColumnIndexOrThrow(_cursor, "cn_name");
      final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filepath");
      // Sized from the row count so the list does not grow while it fills.
      final List<CacheEntity> _result = new ArrayList<>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CacheEntity _item;
        final int id;
        id = _cursor.getInt(_cursorIndexOfId);
        final String itemPackageName;
        itemPackageName = _cursor.getString(_cursorIndexOfPackage);
        final String cnName;
        cnName = _cursor.getString(_cursorIndexOfCnName);
        final String enName;
        enName = _cursor.getString(_cursorIndexOfEnName);
        final String filePath;
        filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item = new CacheEntity(id,itemPackageName,cnName,enName,filePath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
