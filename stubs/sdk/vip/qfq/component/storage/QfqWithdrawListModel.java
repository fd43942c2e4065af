/*
 * Stand-in for the maker's SDK data model: the withdraw tiers.
 */
package vip.qfq.component.storage;

import java.util.List;

public class QfqWithdrawListModel {
    public List<QfqWithdrawModel> list;
}
