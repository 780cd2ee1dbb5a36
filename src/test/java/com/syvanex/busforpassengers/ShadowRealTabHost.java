package com.syvanex.busforpassengers;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets Android's own TabHost run: Robolectric's default TabHost shadow looks the tab widget up in the
 * activity, which HomeActivity has not given its content yet when it styles the tabs in initView.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

    /** Android's own TabSpec, whose indicator the real TabHost builds. */
    @Implements(TabHost.TabSpec.class)
    public static class ShadowRealTabSpec {
    }
}
