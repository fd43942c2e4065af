/*
 * Builds the Room cache database and inserts rows with raw SQL, so no DAO insert is involved. It
 * then checks what queryByPackage returns: a package's rows with id 1 before id 3, nothing for an
 * unknown package, and nothing for null.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestCase;

public class AppDatabaseTest extends AppTestCase {

    @Test
    public void queryByPackageReturnsThatPackagesRows() {
        AppDatabase db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class, "cache.db")
                .allowMainThreadQueries().build();
        SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
        // Bind arguments fill the five columns in order, so one statement serves every row.
        String insert = "INSERT INTO cache (_id, package, cn_name, en_name, filepath) VALUES (?, ?, ?, ?, ?)";
        sql.execSQL(insert, new Object[]{1, "com.a", "甲", "A", "/a/cache"});
        sql.execSQL(insert, new Object[]{2, "com.b", "乙", "B", "/b/cache"});
        sql.execSQL(insert, new Object[]{3, "com.a", "甲", "A", "/a/files"});
        // not even a row without a package answers a null name
        sql.execSQL(insert, new Object[]{4, null, "无", "None", "/none"});

        List<CacheEntity> rows = db.cacheDao().queryByPackage("com.a");
        // Two of the four rows, ids 1 and 3, have package com.a.
        assertEquals(2, rows.size());
        assertEquals("com.a", rows.get(0).getPackageName());
        assertEquals("/a/cache", rows.get(0).getFilePath());
        assertEquals("/a/files", rows.get(1).getFilePath());

        assertTrue(db.cacheDao().queryByPackage("com.c").isEmpty());
        assertTrue(db.cacheDao().queryByPackage(null).isEmpty());
        // Closing releases the database file the builder opened.
        db.close();
    }
}
