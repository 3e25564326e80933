/*
 * Edits the user's chosen service items and service categories plus a memo, and submits them to
 * the server. loadview turns the comma-separated id lists from userLocation into comma-separated
 * names through the local class table and draws them as three-per-row tables. The two multi-select
 * dialogs rewrite the id and name strings on every click and redraw the table on confirm. The
 * submit button, once logged in, validates and calls loadData; run sends the editInfo request and
 * posts the resulting state to handler, which closes the progress dialog and reports the outcome.
 */
package com.evrorix.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evrorix.bean.ClassAllModel;
import com.evrorix.bean.DataInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.imp.OnMyItemClickListener;
import com.evrorix.imp.OnMyMultiClickListener;
import com.evrorix.unit.CommonUnit;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.MyDialogMulti;

import java.util.ArrayList;

public class CUMasterData extends BaseActivity {
	private TextView titleTxt;
	private Button sureBtn;
	private ImageButton backBtn;
	private LinearLayout layout_task, layout_class;
	private TableLayout tablelayout_task, tablelayout_class;
	private EditText input_memo;

	/**
	 * Last server response; run overwrites it and handler reads its message.
	 */
	private DataInfo data = new DataInfo();
	private static final int getInfo = 0x00;
	private static final int saveInfo = 0x01;
	/**
	 * Selects what run does; only a submit switches it to saveInfo.
	 */
	private int currType = getInfo;

	/**
	 * Names and ids are kept as parallel comma-joined strings, and cates and cateIds as parallel
	 * lists where index i holds one entry's name and id; the s-prefixed fields mirror these for
	 * categories.
	 */
	private String classStr = "";
	private String classIds = "";
	private ArrayList<String> cates = new ArrayList<String>();
	private ArrayList<Integer> cateIds = new ArrayList<Integer>();

	private String sclassStr = "";
	private String sclassIds = "";
	private ArrayList<String> sCates = new ArrayList<String>();
	private ArrayList<Integer> sCateIds = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_master_data_layout);
		setView();
		loadview();
	}

	private void setView() {
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText(R.string.home_title);

		layout_task = (LinearLayout) findViewById(R.id.layout_task);
		layout_class = (LinearLayout) findViewById(R.id.layout_class);
		tablelayout_task = (TableLayout) findViewById(R.id.tablelayout_task);
		tablelayout_class = (TableLayout) findViewById(R.id.tablelayout_class);
		input_memo = (EditText) findViewById(R.id.input_memo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.btn_submit:
			if (MyApplication.LOGINTYPE) {
				currType = saveInfo;
				save();
			} else {
				CommonUnit.loginAccount(this);
			}
			break;
		case R.id.layout_task:
			BclassDialog();
			break;
		case R.id.layout_class:
			SclassDialog();
			break;
		default:
			break;
		}
	}

	private void loadview() {
		// Only work types 0 and 1 prefill the form; for any other type it stays empty.
		if (userLocation.getWorkType() == 0
				|| userLocation.getWorkType() == 1) {
			if (!StringUnit.isNullOrEmpty(userLocation.getServiceType())) {
				classIds = userLocation.getServiceType();
				ArrayList<ClassAllModel> cateList = DBOperation.getclassAll(this, -1);
				classStr = "";
				// Both sides are wrapped in commas so only whole ids match: for classIds 3,12 the
				// test string is ,3,12, so id 12 matches as ,12, while id 1 (,1,) does not. The
				// trailing comma is then cut from the names.
				String oIds = "," + classIds + ",";
				for (int i = 0; i < cateList.size(); i++) {
					String tid = "," + cateList.get(i).getId() + ",";
					if (oIds.contains(tid)) {
						classStr += cateList.get(i).getName() + ",";
					}
				}
				if (!StringUnit.isNullOrEmpty(classStr)) {
					classStr = classStr.substring(0, classStr.length() - 1);
				}
				loadClassItem();
			}
			if (!StringUnit.isNullOrEmpty(userLocation.getSmallCate())) {
				sclassIds = userLocation.getSmallCate();
				// Same whole-id matching as above, against the small-category ids.
				ArrayList<ClassAllModel> cateList = DBOperation.getclassAll(this, -1);

				sclassStr = "";
				String oIds = "," + sclassIds + ",";
				for (int i = 0; i < cateList.size(); i++) {
					String tid = "," + cateList.get(i).getId() + ",";
					if (oIds.contains(tid)) {
						sclassStr += cateList.get(i).getName() + ",";
					}
				}
				if (!StringUnit.isNullOrEmpty(sclassStr)) {
					sclassStr = sclassStr.substring(0, sclassStr.length() - 1);
				}
				loadSClassItem();
			}
			input_memo.setText(userLocation.getTag());
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			// msg.what is the response state: state 0 shows the server message unless it is the
			// no-data text, while any other state during a save shows the success text and closes
			// the screen.
			if (msg.what == getInfo) {
				if (!"暂无数据".equals(data.getMessage())) {
					showText(data.getMessage(), false);
				}
			} else if (currType != getInfo) {
				if (currType == saveInfo) {
					showText("保存成功！", false);
					finish();
				}
			}
		};
	};

	@Override
	public void run() {
		// With getInfo no request is made and the current state of data is posted.
		if (currType != getInfo) {
			if (currType == saveInfo) {
				String[] values = new String[] { "bClassSelect", classIds,
						"sClassSelect", sclassIds, "Tag",
						input_memo.getText().toString() };
				data = RequestUrl.common(this, "editInfo", values);
				// A message containing the timeout text triggers a fresh login with the stored
				// account and password, and the edit is retried once only if that login returns
				// state 1.
				if (!StringUnit.isEmpty(data.getMessage())
						&& data.getMessage().contains("超时")) {
					data = RequestUrl
							.login(this, userInfo.getUserAccount(),
									userInfo.getPwd(), 1);
					if (data.getState() == 1) {
						data = RequestUrl.common(this, "editInfo", values);
					}
				}
				// After a successful save the login request is sent again; its result is not kept,
				// so the posted state is still that of the edit.
				if (data.getState() == 1) {
					RequestUrl.login(this, userInfo.getUserAccount(),
							userInfo.getPwd(), 1);
				}
			}
		}
		handler.sendEmptyMessage(data.getState());
	}

	private void save() {
		// Name strings are checked before id strings; loadData runs only when all four are
		// non-empty.
		if (StringUnit.isEmpty(classStr)) {
			showText("没有选择项目", false);
		} else if (StringUnit.isEmpty(sclassStr)) {
			showText("没有选择类别", false);
		} else if (StringUnit.isEmpty(classIds)) {
			showText("项目选择有误！!", false);
		} else if (StringUnit.isEmpty(sclassIds)) {
			showText("类别选择有误！!", false);
		} else {
			loadData(R.string.progress_submiting);
		}
	}

	private void BclassDialog() {
		final ArrayList<Boolean> multiChoice = new ArrayList<Boolean>();
		// Items are pre-checked by matching each name, comma-wrapped, against the current name
		// string; multiChoice gets one entry per cates element.
		String oIds = "," + classStr + ",";
		for (int i = 0; i < cates.size(); i++) {
			String tid = cates.get(i);
			if (oIds.contains("," + tid + ",")) {
				multiChoice.add(i, true);
			} else {
				multiChoice.add(i, false);
			}
		}
		MyDialogMulti dialog = new MyDialogMulti(this, "服务项目", cates,
				multiChoice, new OnMyItemClickListener() {// 多选listview每一项的点击事件
					public void onMyItemClick(int id) {
						if (multiChoice.get(id)) {
							multiChoice.set(id, false);
						} else {
							multiChoice.set(id, true);
						}
						// Both strings are rebuilt from scratch in list order on every click, so
						// the fields follow the selection at once; unchecking everything leaves
						// both empty. Confirm only redraws the table.
						String resultId = "";
						String result = "";
						for (int i = 0; i < multiChoice.size(); i++) {
							if (multiChoice.get(i)) {
								resultId += cateIds.get(i) + ",";
								result += cates.get(i) + ",";
							}
						}
						classStr = "";
						classIds = "";
						if (!StringUnit.isEmpty(result)) {
							classIds = resultId.substring(0,
									resultId.length() - 1);
							classStr = result
									.substring(0, result.length() - 1);
						}
					}
				}, new OnMyMultiClickListener() {

					@Override
					public void onMySureClick(Bundle bundle) {
						loadClassItem();
					}

					@Override
					public void onMyCancelClick() {
					}

				});
		dialog.show();
	}

	private void SclassDialog() {
		final ArrayList<Boolean> multiChoice = new ArrayList<Boolean>();
		// Mirrors BclassDialog for the category lists and fields.
		String oIds = "," + sclassStr + ",";
		for (int i = 0; i < sCates.size(); i++) {
			String tid = sCates.get(i);
			if (oIds.contains("," + tid + ",")) {
				multiChoice.add(i, true);
			} else {
				multiChoice.add(i, false);
			}
		}
		MyDialogMulti dialog = new MyDialogMulti(this, "服务类别", sCates,
				multiChoice, new OnMyItemClickListener() {// 多选listview每一项的点击事件
					public void onMyItemClick(int id) {
						if (multiChoice.get(id)) {
							multiChoice.set(id, false);
						} else {
							multiChoice.set(id, true);
						}
						String resultId = "";
						String result = "";
						for (int i = 0; i < multiChoice.size(); i++) {
							if (multiChoice.get(i)) {
								resultId += sCateIds.get(i) + ",";
								result += sCates.get(i) + ",";
							}
						}
						sclassStr = "";
						sclassIds = "";
						if (!StringUnit.isEmpty(result)) {
							sclassIds = resultId.substring(0,
									resultId.length() - 1);
							sclassStr = result
									.substring(0, result.length() - 1);
						}
					}
				}, new OnMyMultiClickListener() {

					@Override
					public void onMySureClick(Bundle bundle) {
						loadSClassItem();
					}

					@Override
					public void onMyCancelClick() {
					}

				});
		dialog.show();
	}

	private void loadClassItem() {
		// All previous rows are removed first so a redraw never duplicates cells.
		tablelayout_task.removeViews(0, tablelayout_task.getChildCount()); // 首先将历史版本中的view删除

		if (!StringUnit.isNullOrEmpty(classStr)) {
			String[] taskArr = classStr.split(",");
			// getWidth is 0 before the first layout pass, so the screen width is used; for 1080
			// pixels each cell is (1080 - 20) / 3 - 10 - 20 = 323.
			int layoutW = tablelayout_task.getWidth();
			if (layoutW <= 0) {
				layoutW = mScreenWidth;
			}
			int width = (layoutW - 20) / 3 - 10 - 20;// 除去左右Padding 和
																// Margins
			TableRow tr = null;
			// The loop runs one step past the last name so the final row gets added. At each
			// multiple of 3 the filled row is added and a new one started; with exactly 3 names
			// the step at i = 3 adds the full row and returns, so no empty row is added. With 4
			// names, the second row holds one cell and is added at i = 4.
			for (int i = 0; i <= taskArr.length; i++) {
				if (i % 3 == 0) {
					if (tr != null) {
						tablelayout_task.addView(tr);// 立即加入table
						if (i == taskArr.length) {
							return;
						}
					}
					tr = new TableRow(this);
					tr.setLayoutParams(new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT));
				}

				if (i == taskArr.length) {
					tablelayout_task.addView(tr);
					return;
				}
				TextView tmptv = new TextView(this);
				tmptv.setText(taskArr[i]);
				tmptv.setTextAppearance(this, R.style.table_text);
				TableRow.LayoutParams params = new TableRow.LayoutParams(width,
						TableRow.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				params.setMargins(5, 5, 5, 5);
				tmptv.setLayoutParams(params);
				tmptv.setBackgroundResource(R.color.cec);
				tmptv.setGravity(Gravity.CENTER);
				tmptv.setSingleLine(true);
				tmptv.setEllipsize(TextUtils.TruncateAt.END);
				tmptv.setPadding(10, 15, 10, 15);
				tr.addView(tmptv);
			}
		}
	}

	private void loadSClassItem() {
		// Same three-per-row layout as loadClassItem, for the category table.
		tablelayout_class.removeViews(0, tablelayout_class.getChildCount()); // 首先将历史版本中的view删除

		if (!StringUnit.isNullOrEmpty(sclassStr)) {
			String[] taskArr = sclassStr.split(",");
			int layoutW = tablelayout_class.getWidth();
			if (layoutW <= 0) {
				layoutW = mScreenWidth;
			}
			int width = (layoutW - 20) / 3 - 10 - 20;// 除去左右Padding 和
																// Margins
			TableRow tr = null;
			for (int i = 0; i <= taskArr.length; i++) {
				if (i % 3 == 0) {
					if (tr != null) {
						tablelayout_class.addView(tr);// 立即加入table
						if (i == taskArr.length) {
							return;
						}
					}
					tr = new TableRow(this);
					tr.setLayoutParams(new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT));
				}

				if (i == taskArr.length) {
					tablelayout_class.addView(tr);
					return;
				}
				TextView tmptv = new TextView(this);
				tmptv.setText(taskArr[i]);
				tmptv.setTextAppearance(this, R.style.table_text);
				TableRow.LayoutParams params = new TableRow.LayoutParams(width,
						TableRow.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				params.setMargins(5, 5, 5, 5);
				tmptv.setLayoutParams(params);
				tmptv.setBackgroundResource(R.color.cec);
				tmptv.setGravity(Gravity.CENTER);
				tmptv.setSingleLine(true);
				tmptv.setEllipsize(TextUtils.TruncateAt.END);
				tmptv.setPadding(10, 15, 10, 15);
				tr.addView(tmptv);
			}
		}
	}
}
