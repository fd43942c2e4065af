package sdk.base.core.data;

import vip.qufenqian.crayfish.application.MyApplication;
import vip.qufenqian.powernurser.R;

public class UrlConfig {

    /**
     * The web pages' address, ending in "/", from the web_base_url setting.
     */
    public static String getBaseUrl() {
        return MyApplication.getInstance().getString(R.string.web_base_url);
    }
}
