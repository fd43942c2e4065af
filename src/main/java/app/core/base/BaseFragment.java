package app.core.base;

import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

/**
 * A fragment builds its view in initView. onVisibilityChanged follows resume, pause and
 * show/hide.
 */
public abstract class BaseFragment extends Fragment {

    public void initView(Bundle savedInstanceState) {
    }

    /**
     * Inflates the layout as the fragment's view; call it from initView.
     */
    public abstract void inflateContent(@LayoutRes int layoutId);

    public void setContentLayout(@LayoutRes int layoutId) {
        inflateContent(layoutId);
    }

    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onVisibilityChanged(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            onVisibilityChanged(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            onVisibilityChanged(!hidden);
        }
    }
}
