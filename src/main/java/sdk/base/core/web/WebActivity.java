/*
 * Shows one web page described by the WebPageConfig extra. onCreate reads the config, sets the
 * toolbar and whether the title bar shows, and adds a WebFragment once. The fragment builds a
 * JavaScript-enabled WebView, installs the bridge and loads the config's url. The config also
 * picks the theme and status-bar colour.
 */
package sdk.base.core.web;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.bridge.JsBridge;
import sdk.base.core.web.model.WebPageConfig;
import vip.qufenqian.crayfish.base_abstract.BaseActivity;
import vip.qufenqian.powernurser.R;

/**
 * A web page. Its WebView has the JsBridge installed, so page scripts can open the app's screens.
 */
public class WebActivity extends BaseActivity {
    public static final String EXTRA_CONFIG = "web_page_config";
    /**
     * The name page scripts reach the bridge under.
     */
    public static final String BRIDGE_NAME = "JsBridge";

    public WebPageConfig config;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate, so overrides such as getThemeColor already see it if the
        // base setup calls them.
        config = (WebPageConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setupToolbar(config.title, null, 0, true, 0);
        findViewById(R.id.toolbarRoot).setVisibility(config.showTitleBar ? View.VISIBLE : View.GONE);
        // On recreation the fragment manager restores the existing WebFragment, so adding another
        // would stack two pages.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.webContainer, new WebFragment()).commitNow();
        }
    }

    @Override
    public int getThemeColor() {
        // Falls back to the base colour when there is no config or themeColor; a value
        // Color.parseColor cannot read throws IllegalArgumentException.
        return config == null || TextUtils.isEmpty(config.themeColor) ? super.getThemeColor() : Color.parseColor(config.themeColor);
    }

    @Override
    public int getStatusBarColor() {
        return getThemeColor();
    }

    public static class WebFragment extends Fragment {
        public WebView webView;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            webView = new WebView(inflater.getContext());
            webView.getSettings().setJavaScriptEnabled(true);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webView.setWebViewClient(new WebViewClient());
            return webView;
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Made once the fragment is attached, so the bridge holds this page's activity.
            webView.addJavascriptInterface(new JsBridge(this), BRIDGE_NAME);
            // requireActivity throws if the fragment is detached; the url comes from the hosting
            // WebActivity's config.
            webView.loadUrl(((WebActivity) requireActivity()).config.url);
        }
    }
}
