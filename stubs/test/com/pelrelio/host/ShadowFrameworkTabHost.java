package com.pelrelio.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's TabHost as Android has it. Robolectric's own ShadowTabHost keeps the tab specs in a
 * list of its own and never puts the tabs' indicator views into the TabWidget (it has no children),
 * so the home screen (V2MainActivity's tab host) finds no tab 2 or 3 to hide for a local login, and
 * its tabs can't be tapped. This shadow and its TabSpec's implement nothing: the framework's own
 * TabHost code runs.
 */
@Implements(TabHost.class)
public class ShadowFrameworkTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class TabSpec {
    }
}
