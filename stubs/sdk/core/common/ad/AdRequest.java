/*
 * Stand-in for the maker's ad SDK request: what an ad or coin dialog is shown for.
 */
package core.common.ad;

public class AdRequest {
    public String adCode;
    public int coin;
    public int multiple;
    public boolean doubleEnabled;
    /**
     * Identifies this request; the coin dialog hands it back when its double button is pressed.
     */
    public final String actionId = java.util.UUID.randomUUID().toString();

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }

    public void setDoubleEnabled(boolean doubleEnabled) {
        this.doubleEnabled = doubleEnabled;
    }

    public String getActionId() {
        return actionId;
    }
}
