/*
 * Stand-in for the maker's SDK data model: one withdraw tier, in coins.
 */
package vip.qfq.component.storage;

public class QfqWithdrawModel {
    public int coin;
}
