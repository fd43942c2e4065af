package sdk.base.core.web.model;

import java.io.Serializable;

/**
 * What a web page shows: its address, title, theme colour and whether it has a title bar.
 */
public class WebPageConfig implements Serializable {
    public String url;
    public String title;
    public String themeColor;
    public boolean showTitleBar = true;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public void setShowTitleBar(boolean showTitleBar) {
        this.showTitleBar = showTitleBar;
    }
}
