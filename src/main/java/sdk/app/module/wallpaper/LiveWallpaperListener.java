package sdk.app.module.wallpaper;

import vip.qfq.sdk.ad.wallpaper.QfqLiveWallpaperManager;

/**
 * The app's listener on the live-wallpaper setting.
 */
public class LiveWallpaperListener implements QfqLiveWallpaperManager.SettingListener {
}
