package sdk.base.core.menu;

import androidx.annotation.RawRes;

import vip.qfq.component.navigation.IQfqModule;

/**
 * Where the main screen finds its audit and menu configs.
 */
public class MenuConfig {
    public static final MenuConfig INSTANCE = new MenuConfig();

    public MenuConfigProvider provider;

    public interface MenuConfigProvider {
        /**
         * Raw JSON: {"open": true} when the app is out of review.
         */
        @RawRes
        int getAuditConfigRes();

        /**
         * Raw JSON: {"tabs": [{"code", "title", "fragment"}]}.
         */
        @RawRes
        int getMenuConfigRes();

        /**
         * A module that replaces the tab's fragment, or null.
         */
        IQfqModule getModule(String code);
    }

    public static MenuConfig getInstance() {
        return INSTANCE;
    }

    public void setProvider(MenuConfigProvider provider) {
        this.provider = provider;
    }

    public MenuConfigProvider getProvider() {
        return provider;
    }
}
