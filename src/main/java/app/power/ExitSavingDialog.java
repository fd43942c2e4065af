/*
 * Confirmation dialog for leaving power-saving mode. It styles its own window and shows the
 * session's saved time from PowerSavingManager's countdownSeconds, formatted by SpUtils. The exit
 * button switches saving mode off through PowerSavingManager and then dismisses; cancel only
 * dismisses. The remaining overrides call their super method first, then report the event to the
 * SensorsData tracking helper.
 */
package app.power;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import lib.app.main.util.SpUtils;

import vip.qufenqian.powernurser.R;

public class ExitSavingDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The window is set to full width with a transparent background, and neither outside taps
        // nor the back key close it, so only the two buttons end it.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            final Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        // The layout must contain messageTv, tv_exit and tv_cancel, otherwise the lookups below
        // throw.
        View contentView = inflater.inflate(R.layout.battery_dialog_exit_saving_mode, container, true);

        // Read when the view is built, before exit can run, because turning saving mode off resets
        // countdownSeconds to 0.
        final String savedTime = SpUtils.formatSeconds(PowerSavingManager.INSTANCE.countdownSeconds);
        ((TextView) contentView.findViewById(R.id.messageTv)).setText(String.format("本次已省电：%s\n确定退出吗", savedTime));

        contentView.findViewById(R.id.tv_exit).setOnClickListener(this::onExitClick);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClick);

        return contentView;
    }

    @SensorsDataInstrumented
    private void onExitClick(View view) {
        // Turning the mode off also cancels the pending mission timer, records the session length
        // and refreshes the index data.
        PowerSavingManager.INSTANCE.setSavingMode(getActivity(), false);
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onCancelClick(View view) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

}
