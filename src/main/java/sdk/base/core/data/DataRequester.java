/*
 * A shared singleton that fetches server data with GET requests through the SDK's API manager.
 * refresh loads user info and publishes its ext through userData, which pages observe with a
 * lifecycle owner. requestWithdrawList hands the withdraw tiers straight to a consumer. Both go
 * through request, which calls the consumer only for a statuscode-0 answer that parses and only
 * logs transport errors.
 */
package sdk.base.core.data;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import app.config.AppInfo;
import app.function.Consumer;
import core.common.util.JsonUtil;
import vip.qfq.component.storage.QfqBaseDataModel;
import vip.qfq.component.storage.QfqWithdrawListModel;
import vip.qfq.sdk.ad.QfqAdSdk;
import vip.qfq.sdk.ad.inner.QfqInnerApiManager;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;

/**
 * The user's coins and cash from the server, and the withdraw tiers.
 */
public class DataRequester {
    public static final DataRequester INSTANCE = new DataRequester();

    public final MutableLiveData<QfqBaseDataModel> userData = new MutableLiveData<>();

    public static DataRequester getInstance() {
        return INSTANCE;
    }

    public void observe(LifecycleOwner owner, Observer<QfqBaseDataModel> observer) {
        // LiveData delivers only while the owner is at least started and drops the observer once
        // the owner is destroyed.
        userData.observe(owner, observer);
    }

    /**
     * Asks the server for the user's coins and cash.
     */
    public void refresh() {
        this.<QfqBaseDataModel<Object>>request("user/info", new TypeToken<QfqBaseDataModel<Object>>() {
        }.getType(), model -> update(model.ext));
    }

    /**
     * Publishes the user's coins and cash that an answer carried.
     */
    public void update(QfqBaseDataModel.Ext ext) {
        if (ext == null) {
            return;
        }
        QfqBaseDataModel<Object> model = new QfqBaseDataModel<>();
        model.ext = ext;
        // Hands the coin figure to the SDK as well as to observers.
        QfqAdSdk.qfqInnerApiManager().refreshUserCoin(ext.getCoin());
        // setValue has to be called on the main thread, so update needs a main-thread caller.
        userData.setValue(model);
    }

    /**
     * Hands the withdraw tiers to the consumer while the owner is not destroyed.
     */
    public void requestWithdrawList(LifecycleOwner owner, Consumer<QfqBaseDataModel<QfqWithdrawListModel>> consumer) {
        this.<QfqBaseDataModel<QfqWithdrawListModel>>request("withdraw/list", new TypeToken<QfqBaseDataModel<QfqWithdrawListModel>>() {
        }.getType(), model -> {
            // An answer arriving after the page is destroyed is dropped; any other state, even
            // stopped, still receives it.
            if (owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                consumer.accept(model);
            }
        });
    }

    public final <T> void request(String path, java.lang.reflect.Type type, Consumer<T> consumer) {
        QfqSdkInnerApi.getApiManager().getQfqDataWithPath(AppInfo.getApiHost(), path, null, new QfqInnerApiManager.QfqRespListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // A missing or non-zero statuscode, or text Gson cannot parse into type, is
                // dropped without calling the consumer or logging.
                if (jsonObject != null && jsonObject.optInt("statuscode", -1) == 0) {
                    T model = JsonUtil.fromJson(jsonObject.toString(), type);
                    if (model != null) {
                        consumer.accept(model);
                    }
                }
            }

            @Override
            public void onErrorResponse(String error) {
                android.util.Log.e("DataRequester", path + ": " + error);
            }
        });
    }
}
