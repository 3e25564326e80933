/*
 * Runs the main tabbed screen: a FragmentTabHost with four tabs, each built from the same index of
 * fragmentArray, mImageViewArray and mTextviewArray, with the label doubling as the tab tag.
 * onCreate builds the tabs and starts a Timer whose task only posts message 0 to handlerCode, so
 * refreshView runs on the activity's thread every 10 seconds to show or hide the badge on the
 * third tab. Fragments report in through setSelectedFragment, which records the current tag,
 * recolours the tab bar and notifies the fragment of the previous tab. onFragmentToActivity lets a
 * fragment switch tabs or ask for a badge refresh.
 */
package com.evrorix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evrorix.imp.BackHandledInterface;
import com.evrorix.imp.OnfActivityToFragmentListener;
import com.evrorix.imp.OnfFragmentToActivityListener;
import com.evrorix.unit.ManagerActivity;
import com.evrorix.unit.SharedPreferUnit;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.queryTime;

import java.util.Timer;
import java.util.TimerTask;

public class CUMain extends FragmentActivity implements BackHandledInterface,
		OnfFragmentToActivityListener, View.OnClickListener,
		BaseNavigationDrawerFragment.NavigationDrawerCallbacks {
	public FragmentManager fragmentManager;
	public FragmentTransaction mFragmentTransaction;
	/**
	 * Set from the reporting fragment's tag in setSelectedFragment; lastFragmentTag takes its
	 * value on each tab change, so it holds the tag that was current when the tab last changed.
	 */
	public String curFragmentTag = "";
	public String lastFragmentTag = "";
	private OnfActivityToFragmentListener atfListener;

	private FragmentTabHost mTabHost;
	private LayoutInflater layoutInflater;
	public Timer timer;

	private View line;
	private ImageView view_msg;

	/**
	 * The three arrays are read by the same index and must keep equal lengths; initView takes its
	 * tab count from fragmentArray.
	 */
	private Class[] fragmentArray = new Class[] { CUIndex.class,
			CUOrder.class, CUMessage.class, CUUserCenter.class };
	private int[] mImageViewArray = new int[] { R.drawable.tab_home_btn,
			R.drawable.tab_order_btn, R.drawable.tab_message_btn,
			R.drawable.tab_user_btn };
	private String[] mTextviewArray = new String[] { "首页", "订单", "信息", "我的" };

	private BaseBackHandledFragment mBackHandedFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			queryTime.stepEventTime("载入主页：Main");
			setContentView(R.layout.cumain_tab_layout);
			// Asks the manager to finish its tracked activities before registering this one.
			ManagerActivity.getAppManager().finishAllActivity();
			ManagerActivity.getAppManager().addActivity(this);
			initView();

			line = findViewById(R.id.line);

			fragmentManager = getSupportFragmentManager();

			queryTime.stepEventTime("主页：Main初始化完成");
			queryTime.outInput();

			timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					handlerCode.sendEmptyMessage(0);
				}
			};
			timer.schedule(timerTask, 500, 10000); // 延迟500ms执行，每10秒执行一次
			// An action of message selects the third tab by its label, and any other non-empty
			// action is used as a tag as is; without an action, a tabID extra is used only when it
			// matches a tab label.
			String action = this.getIntent().getStringExtra("action");
			if (!StringUnit.isNullOrEmpty(action)) {
				if (action.equals("message")) {
					mTabHost.setCurrentTabByTag("信息");
				} else {
					mTabHost.setCurrentTabByTag(action);
				}
			} else {
				String tabID = this.getIntent().getStringExtra("tabID");
				if (StringUnit.contains(mTextviewArray, tabID)) {
					mTabHost.setCurrentTabByTag(tabID);
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before addTab, giving the host the fragment manager and the container
		// that holds tab fragments.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		// 监听TABhost的使用过程
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				lastFragmentTag = curFragmentTag;
			}
		});

		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {

	}

	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, so timer
	 * ticks reach refreshView there rather than on the Timer thread.
	 */
	private Handler handlerCode = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				refreshView();
			}
		}
	};

	private void refreshView() {
		// Adds the two stored counters: 2 and 0 give 2 and show the badge, while 0 and 0, or any
		// total below 1, hide it.
		int all_message = SharedPreferUnit.getPrefer(this, "handler_message",
				"all_message", 0);
		int all_interactive = SharedPreferUnit.getPrefer(this,
				"handler_interactive", "all_message", 0);
		int count = all_message + all_interactive;
		int ChildCount = mTabHost.getTabWidget().getChildCount();

		// The badge view is looked up once, only after four indicators exist, from the indicator
		// at index 2; until then refreshView changes nothing.
		if (view_msg == null && ChildCount >= 4) {
			view_msg = (ImageView) mTabHost
					.getTabWidget().getChildAt(2).findViewById(R.id.view_msg);
		}
		if (view_msg != null) {
			if (count <= 0) {
				view_msg.setVisibility(View.GONE);
			} else {
				view_msg.setVisibility(View.VISIBLE);
			}
		}
	}

	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.cutab_item_view, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.view_image);
		imageView.setImageResource(mImageViewArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.view_text);
		textView.setText(mTextviewArray[index]);

		return view;
	}

	@Override
	protected void onDestroy() {
		// Stops the periodic task so no refresh messages are posted after destruction.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setSelectedFragment(BaseBackHandledFragment selectedFragment) {
		mBackHandedFragment = selectedFragment;
		curFragmentTag = selectedFragment.getTag();
		// The first tab gets a black bar with the indexline divider; every other tab gets white
		// with the e2 divider.
		if (curFragmentTag.equals("首页")) {
			mTabHost.setBackgroundColor(this.getResources().getColor(
					R.color.black));
			line.setBackgroundColor(this.getResources()
					.getColor(R.color.indexline));
		} else {
			mTabHost.setBackgroundColor(this.getResources().getColor(
					R.color.white));
			line.setBackgroundColor(this.getResources().getColor(R.color.e2));
		}
		if (StringUnit.isNullOrEmpty(lastFragmentTag))
			return;
		// The fragment under the previous tag is cast to the listener and told the current tag,
		// with an empty bundle; if none is found it is skipped.
		OnfActivityToFragmentListener atfListener = (OnfActivityToFragmentListener) fragmentManager
				.findFragmentByTag(lastFragmentTag);
		Bundle data = new Bundle();
		if (atfListener != null) {
			atfListener.onActivityToFragment(curFragmentTag, data);
		}
	}

	@Override
	public void onBackPressed() {
		// The selected fragment handles back first; FragmentBack runs only when none is set or it
		// returns false.
		if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
			if (curFragmentTag.equals(mTextviewArray[0])) {
				FragmentBack();
			} else {
				FragmentBack();
			}
		}
	}
	
	/**
	 * 返回事件
	 */
	private void FragmentBack(){
		// With an empty back stack the task moves to the background if this is its root activity,
		// otherwise the default back action runs; with entries, one is popped.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			if (isTaskRoot()) {
				moveTaskToBack(true);
			} else {
				super.onBackPressed();
			}
		} else {
			getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	public void onFragmentToActivity(String tabID, Bundle data) {
		// A tabID naming a tab switches to it; otherwise a bundle of type msg_refresh updates the
		// badge at once instead of waiting for the timer.
		if (!StringUnit.isNullOrEmpty(tabID)
				&& StringUnit.contains(mTextviewArray, tabID)) {
			mTabHost.setCurrentTabByTag(tabID);
		} else if (data != null) {
			if (data.getString("type").equals("msg_refresh")) {
				refreshView();
			}
		}
	}

	@Override
	public void onClick(View arg0) {
	}
}
