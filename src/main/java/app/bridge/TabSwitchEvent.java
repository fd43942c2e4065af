/*
 * Event carrying the tab name that JsBridge posts for bottomTab requests.
 */
package app.bridge;

public class TabSwitchEvent {
    public String tabName;

    public TabSwitchEvent(String tabName) {
        this.tabName = tabName;
    }

    public String getTabName() {
        return tabName;
    }
}
