/*
 * Binds a list that mixes an empty-state row with daily mission rows, chosen by item type. Each
 * mission row shows an icon picked by mission id, the title, and the coin reward with the amount
 * coloured. Its button's label and background show whether the reward is claimed, claimable or
 * still in progress. Tapping a claimable button hands the mission id and coins to the listener set
 * by the owning screen and sends a getAward analytics event with the mission title.
 */
package vip.qufenqian.crayfish.power;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vip.qfq.sdk.ad.inner.QfqSensorsUtil;
import vip.qufenqian.crayfish.entities.common.NoDataModel;
import vip.qufenqian.crayfish.entities.power.DailyMissionListModel;
import vip.qufenqian.powernurser.R;

public class DailyMissionListActivityAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Receives taps on claimable rewards; if it stays null, those taps only produce analytics.
     */
    public DailyMissionListActivity.RewardClickListener listener;

    public void setListener(DailyMissionListActivity.RewardClickListener listener) {
        this.listener = listener;
    }

    public DailyMissionListActivityAdapter(List<MultiItemEntity> datas) {
        super(datas);
        // Item type 10011 maps to the empty-state layout and 0 to the mission row; convert
        // switches on the same two codes.
        addItemType(10011, R.layout.view_nodata);
        addItemType(0, R.layout.battery_layout_daily_mission_item);
    }

    @Override
    public void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (item.getItemType()) {
            // The cast relies on type 10011 coming only from NoDataModel items; items of any other
            // type are left unbound.
            case 10011:
                ((TextView) helper.itemView).setText(((NoDataModel) item).text);
                break;
            case 0:
                bindMission(helper, (DailyMissionListModel.MissionItemModel) item);
                break;
        }
    }

    public final void bindMission(BaseViewHolder helper, DailyMissionListModel.MissionItemModel item) {
        int resId;
        // Missions 3, 4 and 5 get their own icons; every other id falls back to the normal icon.
        switch (item.missionId) {
            case 3:
                resId = R.drawable.battery_icon_daily_mission_type_jiangwen;
                break;
            case 4:
                resId = R.drawable.battery_icon_daily_mission_type_dazhuanpan;
                break;
            case 5:
                resId = R.drawable.battery_icon_daily_mission_type_chouquhongbao;
                break;
            default:
                resId = R.drawable.battery_icon_daily_mission_type_normal;
                break;
        }
        helper.setImageResource(R.id.imageIv, resId);
        helper.setText(R.id.titleTv, item.title);
        SpannableStringBuilder builder = new SpannableStringBuilder("奖励 " + item.coin);
        // Index 3 skips the two-character label and its space, so for coin 50 the text has length
        // 5 and only the amount, indices 3 to 5, turns orange.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFA811")), 3, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        helper.setText(R.id.descTv, builder);
        String str;
        int res;
        TextView tv = helper.getView(R.id.moreTv);
        // Status 2 is checked before the counts, so a claimed mission shows the claimed label even
        // when complete; otherwise 3 of 5 shows 3/5 and 5 of 5 shows the claim label.
        if (item.status == 2) {
            res = R.drawable.battery_btn_daily_mission_not_finished;
            str = "已领取";
        } else if (item.completionCount >= item.needTheNumber) {
            res = R.drawable.battery_btn_daily_mission_finished;
            str = "领取金币";
        } else {
            res = R.drawable.battery_btn_daily_mission_not_finished;
            str = item.completionCount + "/" + item.needTheNumber;
        }
        tv.setText(str);
        tv.setBackgroundResource(res);
        // Set on every bind so a recycled row does not keep the previous item's handler.
        tv.setOnClickListener(v -> handleClick(item, v));
    }

    @SensorsDataInstrumented
    private void handleClick(DailyMissionListModel.MissionItemModel item, View v) {
        // Same test as the button label: only an unclaimed mission whose completionCount reaches
        // needTheNumber pays out.
        if (item.status != 2) {
            if (item.completionCount >= item.needTheNumber) {
                if (listener != null) {
                    listener.onRewardClick(item.missionId, item.coin);
                }

                JSONObject map = new JSONObject();
                try {
                    map.put("mission_name", item.title);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                QfqSensorsUtil.track("getAward", map);
            }
        }
        // Reports every tap, claimable or not, to the auto-track helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
