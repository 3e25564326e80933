/*
 * Drives a shipment-confirmation screen for the OrderUserModel passed as the "model" extra: it
 * fills the form from the order, lets the user attach photos and submits everything as
 * "ConfirmOrderSend". Photos come from the camera or a picker, pass through RotaPictureActivity
 * into newFile, and are then uploaded. run() does either the upload or the submit, chosen by
 * currType, and posts the result state to handler. The handler then either appends the new image
 * URL to the parallel lists or finishes with RESULT_OK. The fields data, currType, urlList and
 * smallurlList are the state shared between these steps.
 */
package com.evrorix.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrorix.ui.R;
import com.evrorix.adapter.LoadGridViewAdapter;
import com.evrorix.bean.DataInfo;
import com.evrorix.bean.OrderUserModel;
import com.evrorix.imp.OnMyItemClickListener;
import com.evrorix.unit.CommonUnit;
import com.evrorix.unit.DateUnit;
import com.evrorix.unit.FileUnit;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.MyDialogSelect;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class CUInputHubConfirm extends BaseActivity {
	/**
	 * currType takes one of these two values; onClick sets UPIMG before an upload and save() sets
	 * SaveStep, and run() and the handler both branch on it.
	 */
	private final static int UPIMG = 0; // 上传图片
	private final static int SaveStep = 1; // 确认发货提交
	private int currType = UPIMG;
	private OrderUserModel orderModel;
	private ImageButton backBtn;
	private Button sureBtn,btnSave;
	private TextView titleTxt;
	/**
	 * When this is 1, tapping a thumbnail offers view or delete; otherwise the tap goes straight
	 * to the photo viewer.
	 */
	private int canUP = 1;
	private String name, tel, code, memo, productImages, sendDate,orderNo,count;
	private EditText input_name, input_tel, input_code, input_memo, input_orderNo,input_count;
	private DataInfo data;
	private TextView input_sendDate;
	/**
	 * urlList holds full image URLs and smallurlList the matching thumbnails, kept index-aligned
	 * with grid positions; smallurlList1 carries only the newest thumbnail to the adapter.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();
	private ArrayList<String> smallurlList = new ArrayList<String>();
	private ArrayList<String> smallurlList1 = new ArrayList<String>();
	/**
	 * These 40 px defaults are replaced in setView by the size of the upload drawable, and height
	 * then sets the thumbnail cell size.
	 */
	private int height = 40;
	private int width = 40;
	private GridView gridView;// 网格显示缩略图
	private LoadGridViewAdapter adapter;
	private String fileName;
	/**
	 * isResult is returned to the caller on back or close, and becomes RESULT_OK only after a
	 * successful submit.
	 */
	private int isResult = RESULT_CANCELED;
	private String imgPath;
	/**
	 * pictureFile receives the camera output; newFile is the rotated copy that run() uploads.
	 */
	private File newFile, pictureFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuinput_hubconfirm_layout);
		setView();
		// setView has already called finish() when the model is missing, so the return avoids
		// filling views that were never looked up.
		if (orderModel == null)
			return;
		loadViewData();
		// setGridView builds a fresh adapter, replacing the one made in loadViewData and adding
		// smallurlList again.
		setGridView();
	}

	private void setView() {
		orderModel = (OrderUserModel) getIntent().getSerializableExtra("model");
		if (orderModel == null) {
			this.setResult(isResult);
			finish();
		} else {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.upload);
			height = bmp.getHeight();
			width = bmp.getWidth();
			backBtn = (ImageButton) findViewById(R.id.top_layout_back);
			sureBtn = (Button) findViewById(R.id.top_layout_sure);
			titleTxt = (TextView) findViewById(R.id.top_layout_title);
			titleTxt.setText("确认发货");
			input_sendDate = (TextView) findViewById(R.id.input_sendDate);
			input_name = (EditText) findViewById(R.id.input_name);
			input_tel = (EditText) findViewById(R.id.input_tel);
			input_code = (EditText) findViewById(R.id.input_code);
			input_memo = (EditText) findViewById(R.id.input_memo);
			input_orderNo = (EditText) findViewById(R.id.input_orderNo);
			input_count = (EditText) findViewById(R.id.input_count);
			gridView = (GridView) findViewById(R.id.up_img_gridview);
			btnSave = (Button) findViewById(R.id.input_save_btn);
		}
	}

	private void loadViewData() {
		// The lists are cleared first so that reloading does not duplicate images.
		smallurlList1.clear();
		urlList.clear();
		smallurlList.clear();
		if (orderModel != null) {
			name = orderModel.getReceiptName();
			tel = orderModel.getReceiptTel();
			sendDate = orderModel.getTranSendDate();
			memo = orderModel.getDistanceStr();
			code = orderModel.getReceiptCode();
			orderNo = orderModel.getTranOrderID();
			count = orderModel.getTranCount() + "";
			productImages = orderModel.getShowImgs();
			
			// An empty receiver name falls back to the account name, then to the nickname; an
			// empty phone falls back to the account phone.
			if (StringUnit.isNullOrEmpty(name)) {
				String username = userInfo.getName();
				if (StringUnit.isNullOrEmpty(username)) {
					username = userInfo.getNickname();
				}
				name = username;
			}
			if (StringUnit.isNullOrEmpty(tel)) {
				tel = userInfo.getTel();
			}
			
			input_sendDate.setText(sendDate);
			input_memo.setText(memo);
			input_name.setText(name);
			input_tel.setText(tel);
			input_code.setText(code);
			input_orderNo.setText(orderNo);
			input_count.setText(count);
			if (!StringUnit.isNullOrEmpty(productImages)) {
				// productImages is comma-separated, so "a.jpg,b.jpg" adds two full URLs and two
				// thumbnail URLs at matching indexes.
				String[] urls = productImages.split(",");
				if (urls != null && urls.length > 0) {
					for (int i = 0; i < urls.length; i++) {
						urlList.add(urls[i]);
						smallurlList.add(StringUnit.getSmallImgUrl(urls[i]));
					}
				}
			}
			
		}
		adapter = new LoadGridViewAdapter(this, mScreenWidth, mScreenHeight, height);
		gridView.setAdapter(adapter);
		adapter.addNeedsInfoList(smallurlList, 0);
		gridView.setOnItemClickListener(new GridViewClickListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			this.setResult(isResult);
			finish();
			break;
		case R.id.top_layout_sure:
		case R.id.input_save_btn:
			// Submitting and uploading both require MyApplication.LOGINTYPE; otherwise the login
			// flow opens instead.
			if (MyApplication.LOGINTYPE) {
				save();
			} else {
				CommonUnit.loginAccount(CUInputHubConfirm.this);
			}
			break;
		case R.id.up_file_layout:
			currType = UPIMG;
			if (MyApplication.LOGINTYPE) {
				upPicture();
			} else {
				CommonUnit.loginAccount(CUInputHubConfirm.this);
			}
			break;
		case R.id.input_sendDate_layout:
			// The date dialog is seeded from the stored sendDate rather than the field text, while
			// save() reads the field text.
			Date date = DateUnit.toDate(sendDate);
			DateUnit.setDateDialog(this, input_sendDate, date);
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
		if (currType == UPIMG) {
			data = RequestUrl.upPicture(CUInputHubConfirm.this, newFile, "hub",true, 0);
			// A failed upload whose message contains "超时" triggers one re-login with the stored
			// credentials and a single retry if the login returns state 1.
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(CUInputHubConfirm.this,
						userInfo.getUserAccount(), userInfo.getPwd(),
						userInfo.getFlag());
				if (data.getState() == 1) {
					data = RequestUrl.upPicture(CUInputHubConfirm.this, newFile,"hub", true, 0);
				}
			}

			
		} else if (currType == SaveStep) {
			// Parameters are passed as alternating key/value pairs, with the id taken from the
			// order and the rest from save().
			String[] values = new String[] { 
					"id", orderModel.getId()+"", 
					"name", name,
					"tel", tel, 
					"code", code, 
					"orderNo", orderNo,
					"count", count, 
					"sendDate", sendDate, 
					"productImages", productImages,
					"memo", memo,};
			data = RequestUrl.common_user(CUInputHubConfirm.this,
					"ConfirmOrderSend", values);
			// Unlike the upload branch, this retry checks only the message text, not the state,
			// and logs in with flag 1.
			if (!StringUnit.isEmpty(data.getMessage())&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(CUInputHubConfirm.this,
						userInfo.getUserAccount(), userInfo.getPwd(), 1);
				if (data.getState() == 1) {
					data = RequestUrl.common_user(CUInputHubConfirm.this,
							"ConfirmOrderSend", values);
				}
			}
		} 
		// The state becomes the message's what value; the handler treats 0 as failure and shows
		// the server message.
		handler.sendEmptyMessage(data.getState());

	}

	private void save() {
		currType = SaveStep;
		// The edited field values replace the values loaded from the order.
		name = input_name.getText().toString();
		tel = input_tel.getText().toString();
		sendDate = input_sendDate.getText().toString();
		code = input_code.getText().toString();
		memo = input_memo.getText().toString();
		orderNo = input_orderNo.getText().toString();
		count = input_count.getText().toString();
		// Joins the URLs with commas and drops the trailing comma; for example, "a" and "b" give
		// "a,b". With an empty list, productImages is empty.
		productImages = "";
		if (urlList != null && urlList.size() != 0) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < urlList.size(); i++) {
				buffer.append(urlList.get(i)).append(",");
			}
			productImages = buffer.toString();
			productImages = productImages.substring(0, productImages.length() - 1);
		}
		// The checks run in order and only the first failure is shown; nothing is sent until all
		// of them pass.
		if (StringUnit.isEmpty(name)) {
			showText("请输入收货人姓名！", false);
		} else if (StringUnit.isEmpty(tel)) {
			showText("请输入收货人手机号码！", false);
		} else if (!StringUnit.isNumeric(count)) {
			showText("请输入物流件数！", false);
		} else if (StringUnit.isEmpty(orderNo)) {
			showText("请输入物流单号！", false);
		} else{
			// memo is converted just before sending; currType was set to SaveStep above, so run()
			// takes the submit branch.
			memo = StringUnit.ConvertToText(memo);
			loadData(R.string.progress_submiting);
		}
	}

	private void upPicture() {
		// Dialog index 0 means the camera and index 1 means a picker; other indexes do nothing.
		String[] areas = getResources().getStringArray(R.array.gravater);
		new MyDialogSelect(CUInputHubConfirm.this,
				getString(R.string.up_images), areas,
				new OnMyItemClickListener() {
					@SuppressLint("InlinedApi")
					@Override
					public void onMyItemClick(int id) {
						Intent intent;
						switch (id) {
						case 0:
							// The temp name is reused later with a "new_" prefix for the rotated
							// copy.
							fileName = StringUnit.getTempFileName();
							pictureFile = FileUnit.getImgFilePath(CUInputHubConfirm.this, fileName);
							if (pictureFile == null) {
								showText(R.string.sdcard_error, false);
							} else {
								intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
								// Request codes: 1 is the camera, 2 is the picker, 3 is the rotate
								// step, all handled in onActivityResult.
								startActivityForResult(intent, 1);
							}
							break;
						case 1:
							intent = new Intent();
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							// With MyApplication.isMaxKitKat the document picker is used;
							// otherwise it is a plain get-content chooser, limited to JPEG in both
							// cases.
							if (MyApplication.isMaxKitKat) {
								intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
							} else {
								intent.setAction(Intent.ACTION_GET_CONTENT);
							}
							intent.setType("image/jpeg");
							startActivityForResult(intent, 2);
							break;
						default:
							break;
						}
					}
				}).show();
	}

	// 展示图片列表
	public void setGridView() {
		// The grid is 999 px wide and one thumbnail high, with square columns; with a 40 px
		// drawable, setNumColumns gets 400.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(999, height);
		gridView.setLayoutParams(params);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setColumnWidth(height);
		gridView.setNumColumns(height * 10);
		gridView.setHorizontalSpacing(5);
		gridView.setVerticalSpacing(1);
		adapter = new LoadGridViewAdapter(CUInputHubConfirm.this, mScreenWidth, mScreenHeight, height);
		gridView.setAdapter(adapter);
		adapter.addNeedsInfoList(smallurlList, 0);
		gridView.setOnItemClickListener(new GridViewClickListener());
	}

	@Override
	public void onBackPressed() {
		this.setResult(isResult);
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		switch (requestCode) {
		// After a camera shot, the rotate screen (type 2) reads pictureFile and writes to newFile.
		case 1:
			if (resultCode == RESULT_OK) {
				if (pictureFile == null) {
					String msg = "拍摄的图像未能获取！原因：您的手机不支持，请使用从相册中选择照片";
					showText(msg, false);
					if (MyApplication.outLog) {
						System.out.println("UserinfoActivity ::  " + msg);
					}
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				} else {
					newFile = FileUnit.getImgFilePath(CUInputHubConfirm.this , "new_" + fileName);
					intent.setClass(CUInputHubConfirm.this, RotaPictureActivity.class);
					intent.putExtra("path", pictureFile.getPath());
					intent.putExtra("newPath", newFile.getPath());
					intent.putExtra("type", 2);
					startActivityForResult(intent, 3);
				}
			}
			break;
		case 2:
			// This branch checks only for non-null data, not resultCode. The raw URI path is tried
			// first, then a content lookup.
			if (data != null) {
				Uri uri = data.getData();
				String filepath = FileUnit.getAbsolutePathFromNoStandardUri(uri);
				if (StringUnit.isEmpty(filepath)) {
					imgPath = FileUnit.getAbsoluteImagePath(CUInputHubConfirm.this, uri);
				} else {
					imgPath = filepath;
				}
				
				fileName = StringUnit.getTempFileName();
				newFile = FileUnit.getImgFilePath(CUInputHubConfirm.this , "new_" + fileName);
				// Without a writable target path the flow stops here with the storage error
				// message.
				if (newFile == null) {
					showText(R.string.sdcard_error, false);
					break;
				}
				intent.setClass(CUInputHubConfirm.this, RotaPictureActivity.class);
				intent.putExtra("path", imgPath);
				intent.putExtra("newPath", newFile.getPath());
				intent.putExtra("type", 2);
				startActivityForResult(intent, 3);
			}
			break;
		case 3:
			// A successful rotate starts the upload; currType is still UPIMG from the upload
			// click.
			if (resultCode == RESULT_OK) {
				loadData(R.string.progress_uppicture);
			}
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			// A state of 0 shows the server message and changes no lists or results.
			if (msg.what == 0) {
				showText(data.getMessage(), false);
			} else {
				if (currType == UPIMG) {
					// The full and thumbnail URLs are appended together to keep their indexes
					// aligned; smallurlList1 holds only the new thumbnail, so the adapter receives
					// just the addition.
					urlList.add(data.getData());
					smallurlList.add(StringUnit.getSmallImgUrl(data.getData()));
					smallurlList1.clear();
					smallurlList1.add(StringUnit.getSmallImgUrl(data.getData()));
					adapter.addNeedsInfoList(smallurlList1, 0);
				} else if(currType == SaveStep){
					showText(data.getMessage(), false);
					// The caller receives RESULT_OK only through this path.
					isResult = RESULT_OK;
					CUInputHubConfirm.this.setResult(isResult);
					finish();
				}
			}
		}
	};

	/**
	 * gridView 的onItem点击监听器
	 */
	private class GridViewClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				final int position, long ids) {
			// position indexes urlList and smallurlList alike because both are kept aligned.
			if (canUP == 1) {
				new MyDialogSelect(CUInputHubConfirm.this,
						getString(R.string.edit_pics), getResources()
								.getStringArray(R.array.edit_picture),
						new OnMyItemClickListener() {
							@Override
							public void onMyItemClick(int id) {
								if (id == 0) {
									Intent intent = new Intent();
									intent.putStringArrayListExtra("urlList",urlList);
									intent.putExtra("index", position);
									intent.setClass(CUInputHubConfirm.this,PhotosActivity.class);
									startActivity(intent);
								} else {
									// Removing at the same index from both lists keeps them
									// aligned; the adapter then gets the whole remaining thumbnail
									// list.
									urlList.remove(position);
									smallurlList.remove(position);
									adapter.addNeedsInfoList(smallurlList, 1);
								}
							}
						}).show();

			} else {
				Intent picintent = new Intent();
				picintent.putStringArrayListExtra("urlList", urlList);
				picintent.putExtra("index", position);
				picintent.setClass(CUInputHubConfirm.this, PhotosActivity.class);
				startActivity(picintent);
			}
		}
	}
}
