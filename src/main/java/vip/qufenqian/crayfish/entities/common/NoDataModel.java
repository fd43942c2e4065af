package vip.qufenqian.crayfish.entities.common;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * The placeholder row of an empty list.
 */
public class NoDataModel implements MultiItemEntity {
    public String text;

    @Override
    public int getItemType() {
        return 10011;
    }
}
