/*
 * Turns a byte count into a short size string using 1024-based GB, MB, KB or B. MB and KB values
 * above 100 drop the decimal, e.g. 157286400 bytes gives "150 MB", and negative sizes fall through
 * to B.
 */
package app.memory;

import java.util.Locale;

public class SizeFormatter {

    /**
     * 格式化文件体积
     *
     * @param size 字节数
     */
    public static String formatSize(long size) {
        if (size >= 1024 * 1024 * 1024L) {
            return String.format(Locale.getDefault(), "%.1f GB", (float) size / (1024 * 1024 * 1024L));
        }
        if (size >= 1024 * 1024L) {
            final float amount = (float) size / (1024 * 1024L);
            return String.format(amount > 100 ? "%.0f MB" : "%.1f MB", amount);
        }
        if (size >= 1024) {
            final float amount = (float) size / (1024L);
            return String.format(amount > 100 ? "%.0f KB" : "%.1f KB", amount);
        }
        return String.format(Locale.getDefault(), "%d B", size);
    }
}
