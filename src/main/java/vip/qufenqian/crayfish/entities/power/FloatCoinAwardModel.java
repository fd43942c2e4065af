package vip.qufenqian.crayfish.entities.power;

public class FloatCoinAwardModel {
    public boolean result;
    public int coin;
    public Multiple mutiple;

    /**
     * The offered double reward: its multiple and the key that claims it.
     */
    public static class Multiple {
        public int mutiple;
        public String key;
    }
}
