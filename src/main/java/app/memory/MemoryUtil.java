/*
 * Fetches the system's current memory figures from ActivityManager into a new MemoryInfo. A null
 * context or an unavailable service returns an unfilled MemoryInfo rather than null, so callers
 * need no null check.
 */
package app.memory;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtil {

    /**
     * @param context 若Context为null，返回new MemoryInfo()
     * @return 内存信息。
     */
    public static ActivityManager.MemoryInfo getMemoryInfo(final Context context) {
        if (context == null) {
            return new ActivityManager.MemoryInfo();
        }

        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(memoryInfo);
        }
        return memoryInfo;
    }
}
