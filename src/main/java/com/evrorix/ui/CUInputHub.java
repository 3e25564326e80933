/*
 * Lets a user fill in the receipt and shipping step of an order, attach photos, and either save it
 * as a draft or publish it. The order arrives as a serialized "model" extra. setView binds the
 * views, and loadViewData copies the order's fields into them, falling back to the user's name and
 * phone when they are empty. Photos go from camera or gallery through a crop screen and are then
 * uploaded. save and the upload flow both set currType, which decides what run sends to the
 * server. handler turns the returned state into an error message, a new thumbnail, or a success
 * screen.
 */
package com.evrorix.ui;

import android.annotation.SuppressLint;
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
import com.evrorix.unit.ManagerActivity;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.unit.projectCommon;
import com.evrorix.widget.MyDialogSelect;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class CUInputHub extends BaseActivity {

	/**
	 * Input fields read back by save into the string fields below, which run then sends.
	 */
	private EditText input_memo, input_name, input_tel, input_code,
			input_orderNo, input_count;
	private TextView input_sendDate;
	private Button btnSave, btnSend;
	private LinearLayout addHub_layout, hubinfobox_layout, hubfilebox_layout,
			listnotdata, listnotdatabox;
	private TextView listnotdatatext;
	private DataInfo data;
	private ImageButton backBtn;
	private Button sureBtn;
	private TextView titleTxt, step1, step2, step3;
	private OrderUserModel orderModel;
	private String name, tel, sendDate, memo, code, imgPath, fileName, orderNo,
			count;
	private String productImages;
	private File newFile, pictureFile;
	/**
	 * sendType is 1 for publish and 0 for draft; hubType at or below 0 hides the receipt and file
	 * boxes until the user taps to add them.
	 */
	private int sendType = 0, hubType = 1;
	/**
	 * Selects which branch run takes and how handler treats a successful result.
	 */
	private int currType = UPIMG;
	private int canUP = 1;
	/**
	 * Full image URLs, kept in the same order and size as smallurlList so one grid position
	 * indexes both lists.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();
	private ArrayList<String> smallurlList = new ArrayList<String>();
	/**
	 * Scratch list holding only the newest thumbnail after an upload.
	 */
	private ArrayList<String> smallurlList1 = new ArrayList<String>();
	private GridView gridView;
	private LoadGridViewAdapter adapter;
	private final static int UPIMG = 0;
	private final static int SaveStep = 1;
	/**
	 * Default cell size 40, replaced in setView by the upload drawable's size; step defaults to 1
	 * when the order's status entry is missing or not numeric.
	 */
	private int height = 40, width = 40, step = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuinput_hub_layout);
		setView();
		// 没有订单数据时页面已关闭，控件未初始化
		if (orderModel == null)
			return;
		loadViewData();
		setGridView();
	}

	private void setView() {
		orderModel = (OrderUserModel) getIntent().getSerializableExtra("model");
		if (orderModel == null)
			finish();
		else {
			// The upload icon's pixel height becomes the grid's row height and column width in
			// setGridView and the adapter.
			Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.upload);
			height = bmp.getHeight();
			width = bmp.getWidth();
			backBtn = (ImageButton) findViewById(R.id.top_layout_back);
			sureBtn = (Button) findViewById(R.id.top_layout_sure);
			titleTxt = (TextView) findViewById(R.id.top_layout_title);
			titleTxt.setText("发布订单");
			step1 = (TextView) findViewById(R.id.step1);
			step2 = (TextView) findViewById(R.id.step2);
			step3 = (TextView) findViewById(R.id.step3);
			input_sendDate = (TextView) findViewById(R.id.input_sendDate);
			input_name = (EditText) findViewById(R.id.input_name);
			input_tel = (EditText) findViewById(R.id.input_tel);
			input_code = (EditText) findViewById(R.id.input_code);
			input_memo = (EditText) findViewById(R.id.input_memo);
			input_orderNo = (EditText) findViewById(R.id.input_orderNo);
			input_count = (EditText) findViewById(R.id.input_count);
			gridView = (GridView) findViewById(R.id.up_img_gridview); // 检索该控件
			btnSave = (Button) findViewById(R.id.input_save_btn);
			btnSend = (Button) findViewById(R.id.input_send_btn);
			listnotdata = (LinearLayout) findViewById(R.id.listnotdata);
			listnotdatabox = (LinearLayout) findViewById(R.id.listnotdatabox);
			listnotdatatext = (TextView) findViewById(R.id.listnotdatatext);
			hubinfobox_layout = (LinearLayout) findViewById(R.id.hubinfobox_layout);
			hubfilebox_layout = (LinearLayout) findViewById(R.id.hubfilebox_layout);
			addHub_layout = (LinearLayout) findViewById(R.id.addHub_layout);
		}
	}

	private void loadViewData() {
		// Clearing first keeps the lists from holding the previous order's images if this runs
		// again.
		smallurlList1.clear();
		urlList.clear();
		smallurlList.clear();

		if (orderModel != null) {
			// The fifth entry, when numeric, is the step; for example "0" sets step to 0, which
			// relabels the send button to submit changes.
			String[] valArr = projectCommon.StringArr(
					orderModel.getStatusArr(), 10);
			if (valArr.length > 4 && StringUnit.isNumeric(valArr[4]))
				step = Integer.parseInt(valArr[4]);

			// Closes all other activities except CUMain and this one, so the step screens opened
			// below start fresh.
			ManagerActivity.getAppManager().finishOtherAcitvity(CUMain.class,
					CUInputHub.class);
			step1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(CUInputHub.this, CUInput.class);
					intent.putExtra("model", orderModel);
					startActivity(intent);
				}
			});
			step2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(CUInputHub.this,
							CUInputUser.class);
					intent.putExtra("model", orderModel);
					startActivity(intent);
				}
			});
			if (step == 0)
				btnSend.setText("提交修改");

			name = orderModel.getReceiptName();
			tel = orderModel.getReceiptTel();
			sendDate = orderModel.getTranSendDate();
			memo = orderModel.getDistanceStr();
			code = orderModel.getReceiptCode();
			orderNo = orderModel.getTranOrderID();
			count = orderModel.getTranCount() + "";
			productImages = orderModel.getShowImgs();

			// Orders with a status above 0 hide the draft button and default to publishing.
			if (orderModel.getStatus() > 0) {
				btnSave.setVisibility(View.GONE);
				sendType = 1;
			}

			hubType = orderModel.getHasTran();
			// Falls back to the account's name, then its nickname, and to the account's phone, so
			// a new order starts prefilled.
			if (StringUnit.isNullOrEmpty(name)) {
				String username = userInfo.getName();
				if (StringUnit.isNullOrEmpty(username))
					username = userInfo.getNickname();
				name = username;
			}
			if (StringUnit.isNullOrEmpty(tel))
				tel = userInfo.getTel();
			input_sendDate.setText(sendDate);
			input_memo.setText(memo);
			input_name.setText(name);
			input_tel.setText(tel);
			input_code.setText(code);
			input_orderNo.setText(orderNo);
			input_count.setText(count);

			if (!StringUnit.isNullOrEmpty(productImages)) {
				// A value of "a,b" becomes urlList [a, b] with one thumbnail URL added for each,
				// matching the string that save rebuilds.
				String[] urls = productImages.split(",");
				if (urls != null && urls.length > 0)
					for (int i = 0; i < urls.length; i++) {
						urlList.add(urls[i]);
						smallurlList.add(StringUnit.getSmallImgUrl(urls[i]));
					}
			}

			// A hubType of 1 or more shows the filled boxes; 0 or less shows the empty placeholder
			// instead.
			setListDispaly(hubType <= 0 ? false : true);
		}
		// 绑定适配器
		adapter = new LoadGridViewAdapter(this, mScreenWidth, mScreenHeight,
				height);
		gridView.setAdapter(adapter);
		adapter.addNeedsInfoList(smallurlList, UPIMG);

		// 注册事件 响应各图片的单击事件
		gridView.setOnItemClickListener(new GridViewClickListener());
	}

	/**
	 * When hasData is false, the first tap on addHub_layout sets hubType to 1, reveals the boxes,
	 * and removes its own listener so later taps do nothing.
	 */
	private void setListDispaly(boolean hasData) {
		if (hasData) {
			hubinfobox_layout.setVisibility(View.VISIBLE);
			hubfilebox_layout.setVisibility(View.VISIBLE);
			listnotdata.setVisibility(View.GONE);
			addHub_layout.setOnClickListener(null);
		} else {

			hubinfobox_layout.setVisibility(View.GONE);
			hubfilebox_layout.setVisibility(View.GONE);
			listnotdata.setVisibility(View.VISIBLE);
			addHub_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					hubType = 1;
					hubinfobox_layout.setVisibility(View.VISIBLE);
					hubfilebox_layout.setVisibility(View.VISIBLE);
					listnotdata.setVisibility(View.GONE);
					addHub_layout.setOnClickListener(null);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Publish, upload and draft actions run only when MyApplication.LOGINTYPE is set;
		// otherwise the login flow opens instead.
		switch (v.getId()) {
		case R.id.top_layout_back:// 返回
			finish();
			break;
		case R.id.top_layout_sure:
		// The top confirm button and the send button both publish, using save(1).
		case R.id.input_send_btn:// 发布订单
		{
			if (MyApplication.LOGINTYPE)
				save(1);
			else
				CommonUnit.loginAccount(this);
		}
			break;
		case R.id.up_file_layout:// 上传图片
		{
			currType = UPIMG;
			if (MyApplication.LOGINTYPE)
				upPicture();
			else
				CommonUnit.loginAccount(this);
		}
			break;
		case R.id.input_save_btn:// 保存草稿
		{
			if (MyApplication.LOGINTYPE)
				save(0);
			else
				CommonUnit.loginAccount(this);
		}
			break;
		case R.id.input_sendDate_layout:// 发货日期 input_sendDate_layout
		{
			// The date picker opens on the sendDate field and writes the chosen date into
			// input_sendDate.
			Date date = DateUnit.toDate(sendDate);
			DateUnit.setDateDialog(this, input_sendDate, date);// 设置日期选择监听器
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
		if (currType == UPIMG) {
			data = RequestUrl.upPicture(this, newFile, "hub", true, 0);
			// The upload retry also requires state 0, while the save retry below checks only the
			// message.
			if (data.getState() == 0
					&& !StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1)
					data = RequestUrl.upPicture(this, newFile, "hub", true,
							0);
			}
		} else if (currType == SaveStep) {
			// Name-value pairs sent in alternating order as the addOrderStep3 request.
			String[] values = new String[] { "id", orderModel.getId() + "",
					"name", name, "tel", tel, "code", code, "orderNo", orderNo,
					"sendType", sendType + "", "hubType", hubType + "", "count",
					count, "sendDate", sendDate, "productImages",
					productImages, "memo", memo };
			data = RequestUrl.common_user(this, "addOrderStep3", values);
			if (!StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), 1);
				if (data.getState() == 1)
					data = RequestUrl.common_user(this, "addOrderStep3",
							values);
			}
		}
		// A state of 0 is shown as an error; any other value is treated as success.
		handler.sendEmptyMessage(data.getState());
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the main thread and reads the shared data and currType fields that run just set.
		public void handleMessage(Message msg) {
			if (loading != null)
				loading.dismiss();
			if (msg.what == 0)
				showText(data.getMessage(), false);
			else {
				// 图片上传完成
				if (currType == UPIMG) {
					// Both full and thumbnail lists grow together, but only the new thumbnail is
					// passed to the adapter through smallurlList1.
					urlList.add(data.getData());
					smallurlList.add(StringUnit.getSmallImgUrl(data.getData()));// 将缓存中的图片数据交予适配器绘制
					smallurlList1.clear();
					smallurlList1.add(StringUnit.getSmallImgUrl(data.getData()));
					adapter.addNeedsInfoList(smallurlList1, UPIMG);
				} else if (currType == SaveStep) {
					// 成功后跳转到页面
					if (sendType == 1) {
						Intent intent = new Intent(CUInputHub.this,
								CUSucessActivity.class);
						intent.putExtra("type", "send");
						intent.putExtra("int", orderModel.getId());
						intent.putExtra("btntext", "确认");
						intent.putExtra("title", "发布成功！");
						intent.putExtra("text", "生成订单成功，请等待师傅报价！");
						startActivity(intent);
					} else {
						Intent intent = new Intent(CUInputHub.this,
								CUSucessActivity.class);
						intent.putExtra("type", "send");
						intent.putExtra("int", orderModel.getId());
						intent.putExtra("btntext", "查看该订单");
						intent.putExtra("title", "保存成功！");
						intent.putExtra("text", "订单保存成功，您可随时对订单进行修改后发布！");
						startActivity(intent);
					}
				}
			}
		}
	};

	/**
	 * Copies the current inputs into the fields that run sends, joins the image URLs, checks the
	 * required fields, then starts the request. For example, urlList [a, b] builds "a,b," and the
	 * substring drops the trailing comma to give "a,b"; an empty list sends "".
	 */
	private void save(int type) {
		// Set before the checks, so even a failed check leaves the next run call in save mode.
		currType = SaveStep;
		sendType = type;
		name = input_name.getText().toString();
		tel = input_tel.getText().toString();
		sendDate = input_sendDate.getText().toString();
		code = input_code.getText().toString();
		memo = input_memo.getText().toString();
		orderNo = input_orderNo.getText().toString();
		count = input_count.getText().toString();
		productImages = "";
		if (urlList != null && urlList.size() != 0) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < urlList.size(); i++)
				buffer.append(urlList.get(i)).append(",");
			productImages = buffer.toString();
			// 去除最后一个，
			productImages = productImages.substring(0,
					productImages.length() - 1);
		}
		// Receiver name and phone are required only when the receipt section is active.
		if (hubType == 1) {
			if (StringUnit.isEmpty(name)) {
				showText("请输入收货人姓名！", false);
				return;
			}
			if (StringUnit.isEmpty(tel)) {
				showText("请输入收货人手机号码！", false);
				return;
			}
		}
		// The memo is converted after the checks, so only the value sent to the server changes.
		memo = StringUnit.ConvertToText(memo);
		loadData(R.string.progress_submiting);
	}

	/**
	 * Item 0 takes a photo into a temporary file with request code 1. Item 1 opens the image
	 * picker with request code 2. Both results go through onActivityResult to the crop screen.
	 */
	private void upPicture() {
		String[] areas = this.getResources().getStringArray(R.array.gravater);
		new MyDialogSelect(CUInputHub.this,
				CUInputHub.this.getString(R.string.up_images), areas,
				new OnMyItemClickListener() {
					@SuppressLint("InlinedApi")
					public void onMyItemClick(int id) {
						switch (id) {
						case 0: // 打开系统拍照，并获取拍照完成之后回调结果
						{
							// fileName is kept so onActivityResult can name the cropped copy
							// "new_" plus the same name.
							fileName = StringUnit.getTempFileName();
							pictureFile = FileUnit.getImgFilePath(
									CUInputHub.this, fileName);
							if (pictureFile == null) {
								showText(R.string.sdcard_error, false);
								return;
							}
							// 启动系统拍照，并把拍得的照片保存到指定路径
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(pictureFile));
							startActivityForResult(intent, 1);
						}
							break;
						case 1: {
							// 打开系统相册并获取选中的图片返回到程序中
							Intent intent = new Intent();
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							// ACTION_OPEN_DOCUMENT is used when MyApplication.isMaxKitKat is true,
							// and ACTION_GET_CONTENT otherwise.
							if (MyApplication.isMaxKitKat)
								intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
							else
								intent.setAction(Intent.ACTION_GET_CONTENT);
							intent.setType("image/jpeg");
							startActivityForResult(intent, 2);
						}
							break;
						}
					}
				}).show();
	}

	/**
	 * Sizes the grid from the drawable height measured in setView and binds a new adapter over
	 * smallurlList, replacing the one set in loadViewData.
	 */
	public void setGridView() {
		// 设置GRID固定的高度
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				999, height);
		gridView.setLayoutParams(params);
		gridView.setStretchMode(GridView.NO_STRETCH);

		// 设置列宽
		gridView.setColumnWidth(height);
		// 设置列数
		gridView.setNumColumns(height * 10);
		// 设置水平间距
		gridView.setHorizontalSpacing(5);
		// 设置垂直间距
		gridView.setVerticalSpacing(1);

		// 绑定适配器
		adapter = new LoadGridViewAdapter(this, mScreenWidth, mScreenHeight,
				height);
		gridView.setAdapter(adapter);
		adapter.addNeedsInfoList(smallurlList, UPIMG);

		// 注册事件 响应各图片的单击事件
		gridView.setOnItemClickListener(new GridViewClickListener());
	}

	private class GridViewClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, final View view,
				final int position, long id) {
			// canUP is 1 unless something else changes it, so tapping a thumbnail offers view or
			// delete; otherwise it opens the photo viewer directly.
			if (canUP == 1)// 可编辑 弹出编辑窗体
			{
				new MyDialogSelect(CUInputHub.this, CUInputHub.this
						.getString(R.string.edit_pics), CUInputHub.this
						.getResources().getStringArray(R.array.edit_picture),
						new OnMyItemClickListener() {
							@Override
							public void onMyItemClick(int id) {
								if (id == 0)// 查看
								{
									Intent intent = new Intent();
									intent.putStringArrayListExtra("urlList",
											urlList);
									// position is passed as the starting index of the full-size
									// list, which lines up with the thumbnails.
									intent.putExtra("index", position);
									intent.setClass(CUInputHub.this,
											PhotosActivity.class);
									startActivity(intent);
								} else// 删除
								{
									// Removing the same index from both lists keeps them in step
									// before the adapter is refreshed.
									urlList.remove(position);
									smallurlList.remove(position);
									adapter.addNeedsInfoList(smallurlList, 1);
								}
							}
						}).show();
			} else// 查看图片
			{
				Intent picintent = new Intent();
				picintent.putStringArrayListExtra("urlList", urlList);
				picintent.putExtra("index", position);
				picintent.setClass(CUInputHub.this, PhotosActivity.class);
				startActivity(picintent);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		switch (requestCode) {
		case 1:
			if (resultCode == this.RESULT_OK) {

				// Without the file chosen before the camera opened, there is no photo to crop.
				if (pictureFile == null) {
					String msg = "拍摄的图像未能获取！原因：您的手机不支持，请使用从相册中选择照片";
					showText(msg, false);
					if (MyApplication.outLog)
						System.out
								.println("UserinfoActivity ::  " + msg);
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					return;
				}
				newFile = FileUnit.getImgFilePath(this, "new_" + fileName);
				// 跳转到裁剪页面，压缩处理图片，完成截图
				intent.setClass(this, RotaPictureActivity.class);
				intent.putExtra("path", pictureFile.getPath());
				intent.putExtra("newPath", newFile.getPath());
				intent.putExtra("type", 2);
				startActivityForResult(intent, 3);
			}
			break;
		case 2:
			// The gallery result is checked only for non-null data, not for resultCode.
			if (data != null) {
				// .getData()返回的是Uri而Uri有getscheme和getPath
				Uri uri = data.getData();
				// Tries the non-standard URI path first and falls back to querying the image path.
				String filepath = FileUnit.getAbsolutePathFromNoStandardUri(uri);
				if (StringUnit.isEmpty(filepath))
					imgPath = FileUnit.getAbsoluteImagePath(this, uri);
				else
					imgPath = filepath;
				fileName = StringUnit.getTempFileName();

				newFile = FileUnit.getImgFilePath(this, "new_" + fileName);
				if (newFile == null) {
					showText(R.string.sdcard_error, false);
					return;
				}
				// 跳转到裁剪页面，压缩处理图片，完成截图
				intent.setClass(this, RotaPictureActivity.class);
				intent.putExtra("path", imgPath);
				intent.putExtra("newPath", newFile.getPath());
				intent.putExtra("type", 2);
				startActivityForResult(intent, 3);
			}
			break;
		case 3: // 裁剪完成
			if (resultCode == this.RESULT_OK) {
				// 自己上传的图片，需要进行上传事件
				loadData(R.string.progress_uppicture);
			}
			break;
		default:
			break;
		}
	}
}
