/*
 * Stand-in for the maker's live-wallpaper module: it opens the system's live-wallpaper chooser
 * and asks the WallpaperManager whether this app's wallpaper is running.
 */
package vip.qfq.sdk.ad.wallpaper;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;

public class QfqLiveWallpaperManager {
    public static final QfqLiveWallpaperManager INSTANCE = new QfqLiveWallpaperManager();

    public interface SettingListener {
    }

    public SettingListener listener;

    public static QfqLiveWallpaperManager getInstance() {
        return INSTANCE;
    }

    public void setLiveWallpaperSettingListener(SettingListener listener) {
        this.listener = listener;
    }

    public void openLiveWallpaper(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), requestCode);
    }

    public static boolean isRunning(Context context) {
        try {
            WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
            return info != null && context.getPackageName().equals(info.getPackageName());
        } catch (LinkageError e) {
            // A host without the wallpaper service (Robolectric here) runs no live wallpaper.
            return false;
        }
    }
}
