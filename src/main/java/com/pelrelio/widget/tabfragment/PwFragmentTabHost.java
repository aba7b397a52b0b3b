package com.pelrelio.widget.tabfragment;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

/**
 * Tab host whose tabs are fragments; it also finds a tab's fragment by the tab's tag and can put
 * the current tab's fragment back on screen (after the activity resumes).
 */
public class PwFragmentTabHost extends FragmentTabHost {
    private FragmentManager fragmentManager;

    public PwFragmentTabHost(Context context) {
        super(context);
    }

    public PwFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup(context, manager, containerId);
        // Kept for findFragmentByTag and refresh; null until setup is called.
        this.fragmentManager = manager;
    }

    /** The fragment of the tab with this tag, or null while that tab has not been shown. */
    public Fragment findFragmentByTag(String tag) {
        // Before setup this returns null for every tag.
        return fragmentManager == null ? null : fragmentManager.findFragmentByTag(tag);
    }

    /** Re-attaches the current tab's fragment if it is detached. */
    public void refresh() {
        Fragment current = findFragmentByTag(getCurrentTabTag());
        // Committing after the state is saved throws IllegalStateException, so the attach is
        // skipped then. The manager is non-null here because a fragment was found.
        if (current != null && current.isDetached() && !fragmentManager.isStateSaved()) {
            fragmentManager.beginTransaction().attach(current).commit();
        }
    }
}
