/*
 * Pins down how SizeFormatter picks a unit and the number of decimals around each boundary. It
 * also checks that MemoryUtil.getMemoryInfo reports the ActivityManager's figures, and that a null
 * context yields an empty info.
 */
package app.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestCase;

public class MemoryTest extends AppTestCase {

    @Test
    public void formatSizePicksUnitAndDecimals() {
        // Below 1024 the value stays in bytes, with no decimal.
        assertEquals("1023 B", SizeFormatter.formatSize(1023));
        assertEquals("1.0 KB", SizeFormatter.formatSize(1024));
        // 1536 / 1024 = 1.5.
        assertEquals("1.5 KB", SizeFormatter.formatSize(1536));
        // exactly 100 keeps the decimal, above drops it
        assertEquals("100.0 KB", SizeFormatter.formatSize(100 * 1024));
        // 200 × 1024 bytes is 200 KB, above 100, so the decimal is dropped.
        assertEquals("200 KB", SizeFormatter.formatSize(200 * 1024));
        assertEquals("1.5 MB", SizeFormatter.formatSize(1536 * 1024));
        // 2560 × 1024 × 1024 is 2,684,354,560, beyond int range, so the L keeps the product a
        // long; that is 2.5 GB.
        assertEquals("2.5 GB", SizeFormatter.formatSize(2560L * 1024 * 1024));
    }

    @Test
    public void getMemoryInfoReportsActivityManager() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo given = new ActivityManager.MemoryInfo();
        // 512L << 20 is 512 MiB, 536,870,912 bytes.
        given.availMem = 512L << 20;
        given.totalMem = 4096L << 20;
        given.lowMemory = true;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(given);

        ActivityManager.MemoryInfo info = MemoryUtil.getMemoryInfo(context);
        assertEquals(512L << 20, info.availMem);
        assertEquals(4096L << 20, info.totalMem);
        assertTrue(info.lowMemory);

        ActivityManager.MemoryInfo empty = MemoryUtil.getMemoryInfo(null);
        // A null context gives zero availMem rather than throwing.
        assertEquals(0, empty.availMem);
    }
}
