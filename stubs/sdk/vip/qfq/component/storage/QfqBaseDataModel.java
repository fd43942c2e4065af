/*
 * Stand-in for the maker's SDK data model: an answer's model and the user's coins and cash.
 */
package vip.qfq.component.storage;

public class QfqBaseDataModel<T> {
    public T model;
    public Ext ext;

    public static class Ext {
        public int coin;
        public double cash;

        public int getCoin() {
            return coin;
        }

        public double getCash() {
            return cash;
        }
    }
}
