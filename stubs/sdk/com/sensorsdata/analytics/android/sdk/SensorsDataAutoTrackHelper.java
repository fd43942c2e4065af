/*
 * Stand-in for the Sensors analytics SDK, which no registry serves: it only logs what it is given.
 */
package com.sensorsdata.analytics.android.sdk;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class SensorsDataAutoTrackHelper {
    public static final String TAG = "SensorsData";

    /**
     * Only logs here; the real helper records an app click event for the view.
     */
    public static void trackViewOnClick(View view) {
        Log.i(TAG, "click " + view);
    }

    public static void trackOnHiddenChanged(Object fragment, boolean hidden) {
        Log.i(TAG, "hidden " + fragment + " " + hidden);
    }

    public static void trackFragmentResume(Object fragment) {
        Log.i(TAG, "resume " + fragment);
    }

    public static void onFragmentViewCreated(Object fragment, View view, Bundle savedInstanceState) {
        Log.i(TAG, "view created " + fragment);
    }

    public static void trackFragmentSetUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        Log.i(TAG, "visible hint " + fragment + " " + isVisibleToUser);
    }
}
