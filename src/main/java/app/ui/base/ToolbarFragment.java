/*
 * Base fragment whose subclasses build their layout in initView, reached through the
 * onCreateView(Bundle) hook, usually by calling inflateContent or setRootView. The framework
 * onCreateView stores the inflater and container before calling that hook, so inflateContent can
 * use them. It then returns the root view or, if none was set, the superclass result.
 * onDestroyView clears all three references.
 */
package app.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.core.base.BaseFragment;

import vip.qufenqian.powernurser.R;

abstract public class ToolbarFragment extends BaseFragment {

    public View rootView;
    public LayoutInflater layoutInflater;
    public ViewGroup container;

    /**
     * Returns null before a root is set or after the view is destroyed; the result is cast to
     * whatever type the caller expects.
     */
    public <T extends View> T findView(@IdRes int id) {
        if (rootView != null) {
            return rootView.findViewById(id);
        }
        return null;
    }

    public Context getAppContext() {
        return getActivity() != null ? getActivity().getApplicationContext() : getContext();
    }

    public TextView getToolbarTitle() {
        return findView(R.id.toolbar_title);
    }

    /**
     * The toolbar id comes from the library's resources and the title id from the app's. A menuId
     * of 0 skips menu inflation, and without a toolbar the title is still set and null is
     * returned.
     */
    public Toolbar setupToolbar(final String title, Toolbar.OnMenuItemClickListener menuItemClickListener, final int menuId) {
        final Toolbar toolbar = findView(vip.qfq.sdk.R.id.toolbar);
        if (toolbar != null) {
            if (menuItemClickListener != null) {
                toolbar.setOnMenuItemClickListener(menuItemClickListener);
            }
            if (menuId > 0) {
                toolbar.inflateMenu(menuId);
            }
        }

        final TextView titleText = findView(R.id.toolbar_title);
        if (titleText != null) {
            titleText.setText(title);
        }

        return toolbar;
    }

    public Toolbar setupToolbarWithColor(final String title, Toolbar.OnMenuItemClickListener menuItemClickListener, int menuId, @ColorInt int color) {
        // Requires a toolbarRoot view in the root; without one, findView returns null and this
        // call throws.
        findView(R.id.toolbarRoot).setBackgroundColor(color);
        return setupToolbar(title, menuItemClickListener, menuId);
    }

    public void onCreateView(Bundle savedInstanceState) {
        initView(savedInstanceState);
    }

    public String getClassName() {
        return this.getClass().getName();
    }

    public void inflateContent(@LayoutRes int layoutId) {
        // Works only between onCreateView and onDestroyView, since the inflater is null outside
        // that span; attach is false because the view is handed back to the framework instead.
        setRootView(layoutInflater.inflate(layoutId, container, false));
    }

    public void setRootView(View view) {
        this.rootView = view;
    }

    public void setTextOfView(@IdRes int id, CharSequence charSequence) {
        ((TextView) findView(id)).setText(charSequence);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layoutInflater = inflater;
        this.container = container;
        onCreateView(savedInstanceState);
        if (rootView == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        } else {
            return rootView;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.rootView = null;
        this.container = null;
        this.layoutInflater = null;
    }
}
