package vip.qufenqian.crayfish.entities.power;

/**
 * The battery health check: a score out of 100, the problems found, the hours of life the next
 * maintenance adds, and the totals of all maintenance runs.
 */
public class BatteryHealth {
    public int score;
    public int problemCount;
    public float lifespan;
    public int totalHealthyCount;
    public float totalLifespan;
}
