/*
 * Stand-in for the maker's ad SDK: the API manager and the signed-in user's coins.
 */
package vip.qfq.sdk.ad;

import vip.qfq.sdk.ad.inner.QfqInnerApiManager;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;

public class QfqAdSdk {
    public static final UserManager USER_MANAGER = new UserManager();

    public static QfqInnerApiManager qfqInnerApiManager() {
        return QfqSdkInnerApi.getApiManager();
    }

    public static UserManager getUserManager() {
        return USER_MANAGER;
    }

    public static class UserManager {
        public final User user = new User();

        public User getUser() {
            return user;
        }
    }

    public static class User {
        public volatile int coin;

        public int getCoin() {
            return coin;
        }
    }
}
