/*
 * Posts the key to power-saving/double-award. When the server grants the award, it passes the
 * activity and an ad request carrying the ad code and granted coins to QfqAdLoaderUtil.
 */
package app.helper;

import android.app.Activity;

import app.config.AppInfo;
import app.core.util.ApiRequest;
import core.common.ad.AdRequest;
import vip.qfq.component.ad.QfqAdLoaderUtil;
import vip.qufenqian.crayfish.entities.power.MissionAwardModel;
import sdk.base.core.data.DataRequester;

public class RewardHelper {

    /**
     * Claims the double reward offered under the key, then shows the extra coins.
     */
    public static void showDoubleReward(Activity activity, String key, String adCode) {
        ApiRequest request = ApiRequest.create();
        request.setHost(AppInfo.getApiHost());
        request.setPath("power-saving/double-award");
        request.addParam("key", key);
        request.enqueue(new ApiRequest.ApiCallback<MissionAwardModel>(MissionAwardModel.class) {
            @Override
            public void onSuccess(MissionAwardModel model) {
                // Keeps the base callback's success log.
                super.onSuccess(model);
                // A null or unparsed model, or a false result, does nothing.
                if (model != null && model.result) {
                    AdRequest adRequest = new AdRequest();
                    adRequest.setAdCode(adCode);
                    adRequest.setCoin(model.coin);
                    QfqAdLoaderUtil.k(activity, adRequest);
                    // Refetches coins and cash so DataRequester's observers see the award.
                    DataRequester.getInstance().refresh();
                }
            }
        });
    }
}
