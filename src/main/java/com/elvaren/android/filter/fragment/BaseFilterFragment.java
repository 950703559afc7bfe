/*
 * Inflates the layout a subclass names and keeps a FilterManager for it: the one passed to
 * setManager before the view is created, or otherwise the shared singleton. Filter state is saved
 * through saveAll when the fragment is destroyed. It is also saved on stop, but only when the
 * application reports it is in the background. Tearing down the view releases the root view and
 * clears the GL cache.
 */
package com.elvaren.android.filter.fragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvaren.android.filter.loader.FilterManager;
import com.elvaren.base.BaseApplication;
import com.elvaren.base.fragment.BaseFragment;
import com.elvaren.base.util.GlCacheUtil;
import com.elvaren.base.util.LogUtils;
import com.elvaren.base.util.ViewUtils;

public abstract class BaseFilterFragment extends BaseFragment {

    private View rootView;
    private FilterManager manager = null;
    /**
     * True only after setManager injected the manager; onCreateView resets it to false when it
     * falls back to the singleton.
     */
    private boolean filterAttached = false;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);

        // if manager has attached from outside, keeps previous one
        if (manager == null) {
            filterAttached = false;
            // getInstance hands back the existing singleton, or null when none exists yet and
            // getContext() is null, which is why every later use checks getManager() for null.
            manager = FilterManager.getInstance(this.getContext());
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getManager() != null) {
            getManager().saveAll();
            if(filterAttached) {
            }
        }
    }

    @Override
    public void onDestroyView() {
        ViewUtils.releaseView(rootView);
        GlCacheUtil.clear();
        super.onDestroyView();
    }

    @Override
    public void detachFragment() {
        LogUtils.Logger.log("HJ", "detachFragment");
        super.detachFragment();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(getActivity() != null && getActivity().getApplication() != null
                && getActivity().getApplication() instanceof BaseApplication) {
            // Only an application that is a BaseApplication and reports BACKGROUND causes a save
            // here; a stop while the app stays in the foreground leaves saving to onDestroy.
            if(((BaseApplication) getActivity().getApplication()).getAppStatus() == BaseApplication.AppStatus.BACKGROUND) {
                if (getManager() != null)
                    getManager().saveAll();
            }
        }
    }

    protected FilterManager getManager() {
        return manager;
    }

    @LayoutRes
    public abstract int getLayoutId();

    /**
     * Must be called before onCreateView for the injected manager to be kept, since onCreateView
     * only fetches the singleton while manager is still null.
     */
    public void setManager(FilterManager manager) {
        filterAttached = true;
        this.manager = manager;
    }
}
