package com.evrorix.ui;

import android.support.v4.app.Fragment;

/**
 * Navigation drawer fragment. The app shows no drawer; CUMain only implements its callback interface.
 */
public class BaseNavigationDrawerFragment extends Fragment {

	/** 抽屉菜单项选中回调，由宿主Activity实现 */
	public static interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}
}
