package com.elvaren.base.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base fragment that can remove itself and can block touches while its view is busy.
 */
public class BaseFragment extends Fragment {

    /**
     * The window made untouchable, kept so touch is switched back on even after the fragment
     * has left its activity.
     */
    private Window blockedWindow = null;

    /**
     * Removes this fragment from its manager. Does nothing when it is not added.
     */
    public void detachFragment() {
        FragmentManager manager = getFragmentManager();
        // Without isAdded, removing a fragment that is not in its manager would still commit a
        // transaction.
        if (manager != null && isAdded()) {
            // Allows state loss, so it does not throw after the activity saved its state. The
            // removal may then be undone on restore.
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Same as detachFragment.
     */
    public void finishFragment() {
        detachFragment();
    }

    /**
     * While false, the hosting window takes no touches, so no view of this fragment's tree,
     * children included, receives one.
     */
    public void setTouchEnabled(boolean enabled) {
        if (enabled) {
            // Enabling without an earlier disable does nothing.
            if (blockedWindow != null) {
                blockedWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                blockedWindow = null;
            }
        } else {
            Activity activity = getActivity();
            if (activity != null && activity.getWindow() != null) {
                // Disabling twice keeps one window. A single enable clears the flag, because the
                // flag is not counted.
                blockedWindow = activity.getWindow();
                blockedWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        }
    }
}
