/*
 * Stand-in for the maker's SDK: hands out the one API manager.
 */
package vip.qfq.sdk.ad.inner;

public class QfqSdkInnerApi {
    public static final QfqInnerApiManager API_MANAGER = new QfqInnerApiManager();

    public static QfqInnerApiManager getApiManager() {
        return API_MANAGER;
    }
}
