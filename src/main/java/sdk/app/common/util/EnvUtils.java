package sdk.app.common.util;

import vip.qufenqian.crayfish.application.MyApplication;
import vip.qufenqian.powernurser.R;

public class EnvUtils {

    /**
     * True in the test environment, which has configs of its own; set by the test_env resource.
     */
    public static boolean isTestEnv() {
        return MyApplication.getInstance().getResources().getBoolean(R.bool.test_env);
    }
}
