package com.evrorix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrorix.bean.UserAmount;
import com.evrorix.bean.UserInfo;
import com.evrorix.bean.UserLocation;
import com.evrorix.db.DBOperation;
import com.evrorix.imp.OnfActivityToFragmentListener;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.NetWork;
import com.evrorix.widget.LoadingDialog;

/**
 * Base for the tab fragments, like BaseActivity for screens: loads cached user data, sets up a shared
 * toast and screen metrics, and runs run() on a worker thread via loadData. Subclasses inflate into
 * {@link #view} and keep it across re-creation of their view.
 */
public abstract class BaseFragment extends BaseBackHandledFragment implements View.OnClickListener, Runnable,
		OnfActivityToFragmentListener {
	public Activity activity;
	/** 缓存的根视图，由子类在onCreateView中设置 */
	public View view;
	/** onCreateView本次是否新建了view */
	public boolean isNewView = false;
	public int pxFromDp = 0, mScreenWidth, mScreenHeight;
	public LoadingDialog loading;
	public MyApplication application;
	public UserInfo userInfo;
	public UserLocation userLocation;
	public UserAmount userAmount;
	public float density = 0;
	public TextView tv;
	public Toast toast;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		userInfo = DBOperation.getUserInfo(activity); // 获取个人信息
		userLocation = DBOperation.getUserLocation(activity);// 位置信息
		userAmount = DBOperation.getUserAmount(activity); // 账户信息
		application = (MyApplication) activity.getApplicationContext();
		// This must run before any showText call, because showText writes to tv and toast without
		// a null check.
		setToast();
		setDisplay();
	}

	/**
	 * Looks the id up in the fragment's root view ({@link #view}, else getView()); null before the
	 * view exists.
	 */
	public View findViewById(int id) {
		View root = view != null ? view : getView();
		return root == null ? null : root.findViewById(id);
	}

	/**
	 * 显示提示信息
	 *
	 * @param msg
	 */
	public final void showText(String msg) {
		// Empty or null messages are ignored and no toast is shown.
		showText(msg, true);
	}

	/**
	 * 显示提示信息
	 *
	 * @param rid
	 */
	public final void showText(int rid) {
		showText(activity.getString(rid));
	}

	/**
	 * The toast starts as LENGTH_LONG and nothing sets it back. After one call with tt true, every
	 * later toast is short.
	 */
	public final void showText(String msg, boolean tt) {
		if (!StringUnit.isNullOrEmpty(msg)) {
			tv.setText(msg);
			if (tt) {
				toast.setDuration(Toast.LENGTH_SHORT);
			}
			toast.show();
		}
	}

	/**
	 * The delegate goes through showText(String), which passes true. So the toast ends up
	 * LENGTH_SHORT whatever tt is.
	 */
	public final void showText(int rid, boolean tt) {
		if (tt) {
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		showText(activity.getString(rid));
	}

	private void setToast() {
		View toastview = activity.getLayoutInflater().inflate(R.layout.toast, null);
		toast = new Toast(activity.getApplicationContext());
		toast.setView(toastview);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 30);
		tv = (TextView) toastview.findViewById(R.id.mytoast_text);
	}

	private void setDisplay() {
		DisplayMetrics metric = activity.getResources().getDisplayMetrics();
		mScreenWidth = metric.widthPixels; // 屏幕宽度（像素）
		mScreenHeight = metric.heightPixels; // 屏幕高度（像素）
		density = metric.density; // 屏幕密度
		// getDimension already returns pixels scaled by density. No further density multiplication
		// is needed.
		pxFromDp = (int) activity.getResources().getDimension(R.dimen.space_size100);
	}

	/**
	 * Runs run() on a new thread; with loadResId > 0 a LoadingDialog with that text shows first (0 loads
	 * silently). Without a network only the open_net toast shows.
	 */
	public void loadData(int loadResId) {
		if (NetWork.haveNetworkConnection(activity.getApplicationContext())) {
			try {
				// Dialog errors are swallowed so that the worker thread still starts. If
				// construction throws, loading keeps whatever it held before.
				if (loadResId > 0) {
					loading = new LoadingDialog(activity);
					loading.setLoadText(loadResId);
					loading.show();
				}
			} catch (Exception e) {
			}
			// run() executes off the main thread, so subclasses post their UI work back through a
			// Handler.
			new Thread(this).start();
		} else {
			// No thread starts on this path. run() is not called and no handler reply will follow,
			// so callers must reset their own loading state.
			showText(R.string.open_net);
		}
	}

	/** Like loadData(int), always with a LoadingDialog showing msg. */
	public void loadData(String msg) {
		if (NetWork.haveNetworkConnection(activity.getApplicationContext())) {
			try {
				loading = new LoadingDialog(activity);
				loading.setLoadText(msg);
				loading.show();
			} catch (Exception e) {
			}
			new Thread(this).start();
		} else {
			showText(R.string.open_net);
		}
	}
}
