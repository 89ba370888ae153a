package com.sollelia.speeddial;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Empty shadows, so that TabHost and its TabSpec run their real code under Robolectric. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
