package vip.qufenqian.crayfish.base_abstract;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import vip.qufenqian.powernurser.R;

/**
 * A page with a plain title row (toolbarRoot, toolbar_title and a back button) in its layout.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * The status bar's colour; 0 leaves it transparent.
     */
    @ColorInt
    public int getStatusBarColor() {
        return Color.parseColor("#2E7D32");
    }

    /**
     * The title row's colour when setupToolbar is given none; 0 leaves it transparent.
     */
    @ColorInt
    public int getThemeColor() {
        return Color.parseColor("#2E7D32");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getStatusBarColor());
    }

    /**
     * Fills the title row. The plain row has no menu, so the listener and menu id are not used.
     */
    public void setupToolbar(String title, Toolbar.OnMenuItemClickListener listener, int menuId, boolean showBack, @ColorInt int color) {
        View root = findViewById(R.id.toolbarRoot);
        if (root != null) {
            root.setBackgroundColor(color != 0 ? color : getThemeColor());
        }
        TextView titleView = findViewById(R.id.toolbar_title);
        if (titleView != null) {
            titleView.setText(title);
        }
        View back = findViewById(R.id.toolbar_back);
        if (back != null) {
            back.setVisibility(showBack ? View.VISIBLE : View.GONE);
            back.setOnClickListener(v -> onBackPressed());
        }
    }

    public void setTitleById(@IdRes int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }
}
