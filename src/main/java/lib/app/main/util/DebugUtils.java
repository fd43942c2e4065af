package lib.app.main.util;

import vip.qufenqian.crayfish.application.MyApplication;
import vip.qufenqian.powernurser.R;

public class DebugUtils {

    /**
     * A debug build skips the ads' checks; set by the debug resource.
     */
    public static boolean isDebug() {
        return MyApplication.getInstance().getResources().getBoolean(R.bool.debug);
    }
}
