/*
 * Holds whether an award succeeded and how many coins it gave.
 */
package vip.qufenqian.crayfish.entities.power;

public class MissionAwardModel {
    public boolean result;
    public int coin;
}
