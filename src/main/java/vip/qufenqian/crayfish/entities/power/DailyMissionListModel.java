/*
 * Wraps the entry type for the daily mission list, whose items carry a reward, completion counts
 * and a status.
 */
package vip.qufenqian.crayfish.entities.power;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class DailyMissionListModel {

    /**
     * One daily mission. Status 2 means its reward has been claimed.
     */
    public static class MissionItemModel implements MultiItemEntity {
        public int missionId;
        public String title;
        public int coin;
        public int completionCount;
        public int needTheNumber;
        public int status;

        @Override
        public int getItemType() {
            // Every mission row reports the same view type, 0.
            return 0;
        }
    }
}
