package com.evrorix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evrorix.imp.BackHandledInterface;

/**
 * Fragment that tells its activity (a BackHandledInterface) when it is shown, so the activity can
 * offer it the back key first.
 */
public abstract class BaseBackHandledFragment extends Fragment {
	/**
	 * Set in onCreate. It is non-null afterwards, because onCreate throws instead of leaving it
	 * unset.
	 */
	protected BackHandledInterface mBackHandledInterface;

	/**
	 * 处理返回键
	 *
	 * @return true when the fragment consumed the back key
	 */
	protected abstract boolean onBackPressed();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A host that does not implement BackHandledInterface fails here with a clear message.
		// Otherwise onStart would fail later on this field.
		if (!(getActivity() instanceof BackHandledInterface)) {
			throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
		}
		mBackHandledInterface = (BackHandledInterface) getActivity();
	}

	@Override
	public void onStart() {
		super.onStart();
		// 告诉Activity当前显示的是哪个Fragment
		mBackHandledInterface.setSelectedFragment(this);
	}
}
