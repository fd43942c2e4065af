/*
 * Collects a host, a path and JSON parameters, then enqueue posts them through the SDK's API
 * manager and routes the answer to an ApiCallback. The callback's modelClass is the type the
 * answer's model object is parsed into. Subclasses override onSuccess or onError and can call
 * super to keep the log lines.
 */
package app.core.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import core.common.util.JsonUtil;
import vip.qfq.sdk.ad.inner.QfqInnerApiManager;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;

/**
 * A POST of its parameters to host + path. A statuscode of 0 hands the answer's model to the
 * callback as T; anything else goes to onError.
 */
public class ApiRequest {
    public String host;
    public String path;
    public final JSONObject params = new JSONObject();

    public static ApiRequest create() {
        return new ApiRequest();
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void addParam(String key, Object value) {
        try {
            // A value JSONObject rejects, such as a non-finite double, is dropped after printing
            // the trace.
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public <T> void enqueue(ApiCallback<T> callback) {
        QfqSdkInnerApi.getApiManager().postQfqDataWithPath(host, path, params, new QfqInnerApiManager.QfqRespListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // A missing statuscode counts as -1, so only an explicit 0 succeeds; otherwise the
                // error carries the answer's msg, or null when no answer came.
                if (jsonObject == null || jsonObject.optInt("statuscode", -1) != 0) {
                    callback.onError(jsonObject == null ? null : jsonObject.optString("msg"));
                    return;
                }
                JSONObject model = jsonObject.optJSONObject("model");
                // A missing model, or one Gson cannot parse into modelClass, reaches onSuccess as
                // null.
                callback.onSuccess(model == null ? null : JsonUtil.fromJson(model.toString(), callback.modelClass));
            }

            @Override
            public void onErrorResponse(String error) {
                callback.onError(error);
            }
        });
    }

    public static class ApiCallback<T> {
        public final Class<T> modelClass;

        public ApiCallback(Class<T> modelClass) {
            this.modelClass = modelClass;
        }

        public void onSuccess(T model) {
            Log.i("ApiRequest", "success " + modelClass.getSimpleName());
        }

        public void onError(String error) {
            Log.e("ApiRequest", "error " + error);
        }
    }
}
