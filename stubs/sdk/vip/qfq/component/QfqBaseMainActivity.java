/*
 * Stand-in for the maker's app shell, which is not rebuilt here: the main screen reads the audit
 * config (whether the app is open) and the menu config (its tabs) through MenuConfig's provider,
 * and shows each tab's fragment under a plain tab bar.
 */
package vip.qfq.component;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import sdk.base.core.menu.MenuConfig;
import vip.qfq.component.navigation.IQfqModule;
import vip.qfq.sdk.R;
import vip.qfq.sdk.ad.inner.QfqInnerApiManager;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;

public abstract class QfqBaseMainActivity extends FragmentActivity {

    public Pager pager;

    public abstract int getLayoutId();

    public boolean isEnabledByDefault() {
        return true;
    }

    public void onPageChanged(int position) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    /**
     * The subclass sets MenuConfig's provider in its onCreate, so the configs are read after it.
     */
    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        MenuConfig.MenuConfigProvider provider = MenuConfig.getInstance().getProvider();
        try {
            QfqInnerApiManager api = QfqSdkInnerApi.getApiManager();
            api.setAppOpen(readJson(provider.getAuditConfigRes()).optBoolean("open"));
            JSONArray tabs = readJson(provider.getMenuConfigRes()).getJSONArray("tabs");
            pager = new Pager();
            for (int i = 0; i < tabs.length(); i++) {
                pager.addTab(tabs.getJSONObject(i), provider);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("bad menu config", e);
        }
        pager.setCurPage(0);
    }

    public final JSONObject readJson(int rawRes) throws IOException, JSONException {
        try (InputStream in = getResources().openRawResource(rawRes)) {
            return new JSONObject(QfqInnerApiManager.readAll(in));
        }
    }

    /**
     * The tabs: one fragment each, shown one at a time.
     */
    public class Pager {
        public final List<String> codes = new ArrayList<>();
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<TextView> buttons = new ArrayList<>();
        public int curPage = -1;

        public void addTab(JSONObject tab, MenuConfig.MenuConfigProvider provider) throws JSONException {
            String code = tab.getString("code");
            IQfqModule module = provider.getModule(code);
            Fragment fragment = module instanceof Fragment ? (Fragment) module
                    : getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), tab.getString("fragment"));
            TextView button = new TextView(QfqBaseMainActivity.this);
            button.setText(tab.getString("title"));
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, 24, 0, 24);
            int index = codes.size();
            button.setOnClickListener(v -> setCurPage(index));
            ((LinearLayout) findViewById(R.id.qfq_tab_bar)).addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            codes.add(code);
            fragments.add(fragment);
            buttons.add(button);
        }

        public int getPageIndex(String code) {
            return codes.indexOf(code);
        }

        public void setCurPage(int index) {
            if (index == curPage || index < 0 || index >= fragments.size()) {
                return;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (i == index && !fragment.isAdded()) {
                    transaction.add(R.id.qfq_tab_container, fragment, codes.get(i));
                } else if (i == index) {
                    transaction.show(fragment);
                } else if (fragment.isAdded()) {
                    transaction.hide(fragment);
                }
                buttons.get(i).setTextColor(i == index ? Color.parseColor("#2E7D32") : Color.GRAY);
            }
            transaction.commitNow();
            curPage = index;
            onPageChanged(index);
        }
    }
}
