/*
 * Starts WebActivity with a page config in its extras; openWithdraw builds a config for the
 * withdraw path under the web base URL.
 */
package sdk.base.core.util;

import android.app.Activity;
import android.content.Intent;

import sdk.base.core.data.UrlConfig;
import sdk.base.core.web.WebActivity;
import sdk.base.core.web.model.WebPageConfig;

public class WebLauncher {

    public static void open(Activity activity, WebPageConfig config) {
        if (activity == null) {
            return;
        }
        // WebActivity reads the config back as a Serializable under EXTRA_CONFIG; a null activity
        // starts nothing.
        activity.startActivity(new Intent(activity, WebActivity.class).putExtra(WebActivity.EXTRA_CONFIG, config));
    }

    /**
     * The withdraw page.
     */
    public static void openWithdraw(Activity activity) {
        WebPageConfig config = new WebPageConfig();
        config.setTitle("提现");
        config.setUrl(UrlConfig.getBaseUrl() + "withdraw");
        open(activity, config);
    }
}
