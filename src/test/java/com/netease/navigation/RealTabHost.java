/*
 * Two empty shadow classes whose only effect is to take the place of Robolectric's default TabHost
 * and TabSpec shadows when named in @Config.
 */
package com.netease.navigation;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test support: Robolectric's own TabHost shadow keeps tab specs aside and adds the tab indicators to the
 * TabHost itself, not to its TabWidget. These shadows implement nothing, so the real TabHost and TabSpec run
 * (the main screen's tab bar as on a device). Use with @Config(shadows = {RealTabHost.class,
 * RealTabHost.RealTabSpec.class}).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * Shadowing TabSpec as well, so both classes run as real code.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
