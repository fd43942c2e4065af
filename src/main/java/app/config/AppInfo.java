package app.config;

import vip.qufenqian.crayfish.application.MyApplication;
import vip.qufenqian.powernurser.R;

public class AppInfo {

    /**
     * The API server's address, ending in "/", from the api_host setting.
     */
    public static String getApiHost() {
        return MyApplication.getInstance().getString(R.string.api_host);
    }
}
