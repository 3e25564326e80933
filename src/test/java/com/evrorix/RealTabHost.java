package com.evrorix;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list and puts their indicators straight into
 * the TabHost, not into its TabWidget, so CUMain's tab bar stays empty (labels piled up in the
 * middle of the screen, no tab to click, no badge). These shadows, named in robolectric.properties,
 * replace it and its TabSpec shadow with the real framework code.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** The real TabHost.TabSpec. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
