package vip.qufenqian.crayfish.entities.power;

public class PowerSaverIndexModel {

    /**
     * A coin floating on the power-saver tab: type 1 is a time coin, 2 a video coin; second is
     * the time left until it can be claimed.
     */
    public static class FloatCoins {
        public int id;
        public int type;
        public int second;
        public boolean isfinish;
    }
}
