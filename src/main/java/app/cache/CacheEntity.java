/*
 * Room entity for the cache table, keeping a package name and the path of that package's cache
 * folder.
 */
package app.cache;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

@Entity(tableName = "cache")
public class CacheEntity {

    @ColumnInfo(name = "package")
    public String packageName;
    @ColumnInfo(name = "filepath")
    public String filePath;

    /**
     * Room skips this constructor; it builds the path from the name, e.g. com.example gives
     * /Android/data/com.example/cache.
     */
    @Ignore
    public CacheEntity(String packageName) {
        this.packageName = packageName;
        this.filePath = "/Android/data/" + packageName + "/cache";
    }

    public String getPackageName() {
        return packageName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Constructor that CacheDaoImpl calls when mapping a full row.
     */
    public CacheEntity(@NonNull int id, String packageName, String cnName, String enName, String filePath) {
        this.packageName = packageName;
        this.filePath = filePath;
    }

    public void setTimestamp(long l) {
    }
}
