/*
 * Collects a user's real name, ID card number and ID photos, submits them for identity
 * verification, and then refreshes the account. Photos come from the camera (request 1) or a
 * picker (request 2) and pass through RotaPictureActivity (request 3). Each resulting file is
 * appended to parallel lists that are shown in a one-row grid. saveMaster validates the input
 * before calling loadData; run then makes the network calls chosen by currType and sends the state
 * of data to handler, which reads the same data field. A successful submit switches currType to
 * getUserAuth and loads again, and the next success ends the activity with RESULT_OK.
 */
package com.evrorix.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrorix.ui.R;
import com.evrorix.adapter.LoadGridViewAdapter;
import com.evrorix.bean.DataInfo;
import com.evrorix.imp.OnMyItemClickListener;
import com.evrorix.unit.CommonUnit;
import com.evrorix.unit.FileUnit;
import com.evrorix.unit.ManagerActivity;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.BitmapManager;
import com.evrorix.unit.net.NetWork;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.MyDialogSelect;

import java.io.File;
import java.util.ArrayList;

/**
 * 功能描述：用户信息输入验证
 * 
 */

@SuppressWarnings("unused")
public class CUAuthenticationActivity extends BaseActivity {

	/**
	 * Modes for run and handler: SaveMaster submits the identity data, and getUserAuth only logs
	 * in again to refresh the account.
	 */
	private static final int SaveMaster = 0x00, getUserAuth = 0x01;
	/**
	 * Result of the latest request; run writes it and handler reads its state and message.
	 */
	private DataInfo data = new DataInfo();

	// UI
	private TextView titleTxt, input_info;
	private ImageButton backBtn;
	private Button sureBtn;
	private GridView gridView;
	private EditText input_userName, input_userCode;
	private Button input_save_btn;
	private LinearLayout img_layout;

	private File newFile;
	private BitmapManager bmpManager;
	private int currType = SaveMaster;
	private int authID = 0, authcID = 0;
	/**
	 * These are defaults until setView replaces height and width with the size of the setphoto
	 * drawable; height then sizes the grid row and its cells. Grid items open the edit dialog only
	 * while canUP is 1.
	 */
	private int height = 100, width=100,canUP=1;
	private String fileName;
	private String imgPath;
	private File pictureFile;
	/**
	 * fileList, urlList and smallurlList hold the same pictures in the same order, so one grid
	 * position indexes all three; fileList is what run uploads.
	 */
	private ArrayList<File> fileList = new ArrayList<File>();
	private ArrayList<String> urlList = new ArrayList<String>();
	private ArrayList<String> smallurlList = new ArrayList<String>();
	/**
	 * Holds only the newest picture, so it can be passed to the adapter on its own.
	 */
	private ArrayList<String> smallurlList1 = new ArrayList<String>();

	private String userName,userCode,userUrls;
	private LoadGridViewAdapter adapter;
	/**
	 * Result code given on back; it stays 0 (RESULT_CANCELED) unless set to RESULT_OK just before
	 * finishing.
	 */
	private int isResult = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_authentication_master_layout);
		// Order matters: setView measures height before setGridView uses it, and initInputView
		// must find gridView before setGridView configures it.
		setView();
		initInputView();
		setGridView();
		loadView();
	}

	private void setView() {
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);

		titleTxt.setText("认证");

		backBtn.setOnClickListener(this);
		sureBtn.setOnClickListener(this);

		sureBtn.setText("示例照片");
		sureBtn.setBackgroundResource(0);

		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),R.drawable.setphoto);
		height = bmp.getHeight();
		width = bmp.getWidth();
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				this.getResources(), R.drawable.loading), mScreenWidth,
				mScreenHeight);

		ImageView eg_layout = (ImageView) findViewById(R.id.eg_layout);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
		eg_layout.setLayoutParams(layoutParams);
	}

	private void initInputView() {
		input_info = (TextView) findViewById(R.id.input_info);

		input_userName = (EditText) findViewById(R.id.input_userName);
		input_userCode = (EditText) findViewById(R.id.input_userCode);

		img_layout = (LinearLayout) findViewById(R.id.img_layout);
		input_save_btn = (Button) findViewById(R.id.input_save_btn);
		gridView = (GridView) findViewById(R.id.up_img_gridview);
	}

	private void loadView() {
		// Statuses 2 and 3 hide the save button and the photo area, so nothing can be submitted
		// from this screen.
		if (userInfo.getStatus() == 3 || userInfo.getStatus() == 2) {
			input_save_btn.setVisibility(View.GONE);
			img_layout.setVisibility(View.GONE);
		} 
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.top_layout_back:
			setResult(isResult);
			finish();
			break;
		case R.id.top_layout_sure:
		case R.id.eg_layout:
			intent.putExtra("drawable", R.drawable.auditphoto);
			intent.setClass(this, CUShowImage.class);
			startActivity(intent);
			break;
		case R.id.up_file_layout:
			// Uploading and saving need a logged-in session; otherwise the login flow is started
			// instead.
			if (MyApplication.LOGINTYPE) {
				upPicture();
			} else
				CommonUnit.loginAccount(this);
			break;
		case R.id.input_save_btn:
			currType = SaveMaster;
			if (MyApplication.LOGINTYPE) {
				saveMaster();
			} else
				CommonUnit.loginAccount(this);
			break;
		
		}
	}

	@SuppressWarnings("deprecation")
	private void exitApp() {
		try {
			ManagerActivity.getAppManager().finishAllActivity();

			System.exit(0);
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);

		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		switch (currType) {
		case SaveMaster:
			data = RequestUrl.identity(this, userCode, userName, fileList);
			if (data.getState() == 0) {
				// A failed submit whose message contains 超时 is handled as an expired session: log
				// in again with the stored account, password and flag, and retry the submit once,
				// only if that login returns state 1.
				if (!StringUnit.isEmpty(data.getMessage())
						&& data.getMessage().contains("超时")) {
					data = RequestUrl.login(this, userInfo.getUserAccount(),
							userInfo.getPwd(), userInfo.getFlag());
					if (data.getState() == 1) {
						data = RequestUrl.identity(this, userCode, userName, fileList);
					}
				}
			} else {
				// After a successful submit, log in twice with flag 1; data keeps the second
				// result, so its state decides what handler does.
				RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), 1);
				data = RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), 1);
			}
			break;
		case getUserAuth:
			data = RequestUrl.login(this, userInfo.getUserAccount(),
					userInfo.getPwd(), 1);
			break;
		}

		// The state becomes msg.what: 0 means failure and any other value means success.
		handler.sendEmptyMessage(data.getState());
	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs when run has posted its state; it dismisses the progress dialog before showing
			// the outcome.
			if (loading != null) {
				loading.dismiss();
			}
			if (msg.what == 0) {
				showText(data.getMessage(), false);
			} else {
				// The first success is the submit: switch to getUserAuth and load again to refresh
				// the account. The success after that refresh sets RESULT_OK and closes the
				// screen.
				if (currType == SaveMaster) {
					currType = getUserAuth;
					showText("提交成功！请耐心等待管理员审核");
					loadData(0);
				} else {
					isResult = RESULT_OK;
					setResult(isResult);
					finish();
				}

			}
		}

	};

	private void refresh() {
		// Without a connection, nothing is sent and only the open-network hint is shown.
		if (NetWork.haveNetworkConnection(getApplicationContext())) {
			currType = SaveMaster;
			loadData(0);
		} else {
			showText(R.string.open_net);
		}
	}

	public void setGridView() {
		// The grid is 999 px wide and one cell high, with columns height px wide and height*10 of
		// them, so pictures stay in one row. For example, height 120 gives 1200 columns of 120 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(999,
				height);
		gridView.setLayoutParams(params);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setColumnWidth(height);
		gridView.setNumColumns(height*10);
		gridView.setHorizontalSpacing(5);
		gridView.setVerticalSpacing(1);
		// 获取屏幕高宽
		adapter = new LoadGridViewAdapter(this, mScreenWidth, mScreenHeight,
				height);
		gridView.setAdapter(adapter);
		// Starts the adapter with the still-empty smallurlList in mode 0.
		adapter.addNeedsInfoList(smallurlList, 0);

		gridView.setOnItemClickListener(new GridViewClickListener());
	}

	private void upPicture() {
		// Choice 0 takes a photo into a fresh temp file named by fileName (request 1); choice 1
		// opens a picker for any image type (request 2). fileName is reused later to name the
		// rotated copy.
		String[] areas = getResources().getStringArray(R.array.gravater);
		MyDialogSelect dialog = new MyDialogSelect(this,
				getString(R.string.up_images), areas,
				new OnMyItemClickListener() {

					@Override
					public void onMyItemClick(int id) {
						switch (id) {
						case 0:
							fileName = StringUnit.getTempFileName();
							pictureFile = FileUnit.getImgFilePath(
									CUAuthenticationActivity.this, fileName);
							// With no storage location, the error is shown and the camera is not
							// launched.
							if (pictureFile == null) {
								showText(R.string.sdcard_error, false);
								return;
							}

							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(pictureFile));
							startActivityForResult(intent, 1);
							break;
						case 1:
							Intent i = new Intent(Intent.ACTION_GET_CONTENT);
							i.addCategory(Intent.CATEGORY_OPENABLE);
							i.setType("image/*");
							startActivityForResult(i, 2);
							break;
						}
					}
				});

		dialog.show();

	}

	private void saveMaster() {
		userName = input_userName.getText().toString();
		userCode=input_userCode.getText().toString();
		// Joins the paths with commas and drops the trailing one: [a.jpg, b.jpg] gives
		// "a.jpg,b.jpg," and then "a.jpg,b.jpg". userUrls is not reset when urlList becomes empty,
		// so the check below also tests the list size.
		if(urlList!=null&&urlList.size()!=0){
			StringBuffer buffer= new StringBuffer();
			for(int i=0;i<urlList.size();i++){
				buffer.append(urlList.get(i)).append(",");
			}
			userUrls = buffer.toString();
			userUrls = userUrls.substring(0, userUrls.length()-1);
		}
		// Checks run in this order and only the first failing one is reported; the ID number
		// format is checked last, after the photos.
		if (StringUnit.isEmpty(userName)) {
			showText("真实姓名没有填写！", false);
		}else if (StringUnit.isEmpty(userCode)) {
			showText("身份证号没有填写！", false);
		}else if (StringUnit.isEmpty(userUrls)||urlList.size()<1) {
			showText("必须上传身份证照片！", false);
		} else if (!StringUnit.isIdCard(userCode)) {
			showText("身份证号填写不正确！", false);
		} else {
			// All checks passed: loadData starts the request with the submitting progress text,
			// and run sends fileList rather than userUrls.
			loadData(R.string.progress_submiting);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Intent intent = new Intent();

		switch (requestCode) {
		case 1:

			if (resultCode == RESULT_OK) {
				String path = "";
				// 如果在指定了 URI位置的时候，data和返回的data肯定都为null
				if (pictureFile == null) {
					if (data != null && data.getData() != null) {
						Uri uri = data.getData();
						String filepath = FileUnit
								.getAbsolutePathFromNoStandardUri(uri);
						if (StringUnit.isEmpty(filepath)) {
							path = FileUnit.getAbsoluteImagePath(this, uri);
						} else {
							path = filepath;
						}
					}
				} else {
					path = pictureFile.getPath();
				}
				// No usable path: show the message as text and as a long toast, and stop without
				// opening the rotate screen.
				if (StringUnit.isNullOrEmpty(path)) {
					String msg = "拍摄的图像未能获取！原因：您的手机不支持，请使用从相册中选择照片";
					showText(msg, false);
					if (MyApplication.outLog) {
						System.out.println("UserinfoActivity ::  " + msg);
					}
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					return;
				}
				
				// The rotated copy goes to "new_" plus the same fileName; RotaPictureActivity
				// receives path and newPath and answers on request 3.
				newFile = FileUnit.getImgFilePath(this, "new_"+fileName);
				intent.setClass(this, RotaPictureActivity.class);
				intent.putExtra("path", path);
				intent.putExtra("newPath", newFile.getPath());
				intent.putExtra("type", 2);
				startActivityForResult(intent, 3);
			}
			break;
		case 2:
			// Picker results are handled whenever an intent comes back, whatever the resultCode; a
			// fresh fileName names the copy.
			if (data != null) {
				Uri uri = data.getData();
				String filepath = FileUnit
						.getAbsolutePathFromNoStandardUri(uri);
				if (StringUnit.isEmpty(filepath)) {
					imgPath = FileUnit.getAbsoluteImagePath(this, uri);
				} else {
					imgPath = filepath;
				}
				fileName = StringUnit.getTempFileName();
				newFile = FileUnit.getImgFilePath(this, "new_"+fileName);
				if (newFile == null) {
					showText(R.string.sdcard_error, false);
					break;
				}
				intent.setClass(this, RotaPictureActivity.class);
				intent.putExtra("path", imgPath);
				intent.putExtra("newPath", newFile.getPath());
				intent.putExtra("type", 2);
				startActivityForResult(intent, 3);
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				// newFile is added only after RotaPictureActivity returns RESULT_OK, and it goes
				// into all three lists at the same index; the adapter gets just the new path in
				// mode 0.
				fileList.add(newFile);
				urlList.add(newFile.getPath());
				smallurlList.add(newFile.getPath());
				smallurlList1.clear();
				smallurlList1.add(newFile.getPath());
				adapter.addNeedsInfoList(smallurlList1, 0);
				
			}
			break;
		}
	}

	/**
	 * 监听图片点击事件
	 * 
	 * 
	 */
	private class GridViewClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long ids) {

			if (canUP == 1) {
				MyDialogSelect dialog = new MyDialogSelect(
						CUAuthenticationActivity.this,
						CUAuthenticationActivity.this.getString(R.string.edit_pics),
						CUAuthenticationActivity.this.getResources()
								.getStringArray(R.array.edit_picture),
						new OnMyItemClickListener() {

							@Override
							public void onMyItemClick(int id) {
								// Choice 0 opens PhotosActivity on urlList, starting at the tapped
								// position; any other choice deletes that picture.
								if (id == 0) {
									Intent intent = new Intent();
									intent.putStringArrayListExtra("urlList",
											urlList);
									intent.putExtra("index", position);
									intent.setClass(CUAuthenticationActivity.this,
											PhotosActivity.class);
									startActivity(intent);
								} else {
									// Removes the picture at the tapped position from each list so
									// the indexes stay aligned, then gives the adapter the whole
									// remaining list in mode 1.
									urlList.remove(position);
									smallurlList.remove(position);
									// keep the uploaded files in step with the shown pictures
									if (position < fileList.size()) {
										fileList.remove(position);
									}
									adapter.addNeedsInfoList(smallurlList, 1);
								}
							}
						});
				dialog.show();
			}
		}
	}

}
