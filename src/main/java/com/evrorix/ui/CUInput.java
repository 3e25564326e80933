/*
 * Edits the first step of an order: it takes an OrderUserModel from the intent, fetches one by
 * order id, or starts empty, then fills the form and submits category, type, service, logistics,
 * title, count, detail and images. Network work runs in run(), which picks its request from
 * currType and sends the response state to handler; handleMessage then updates the image grid,
 * reloads the form or opens CUInputUser. currType must be set before loadData is called, because
 * both run() and handleMessage read it. Images come from the camera or a picker and pass through
 * RotaPictureActivity into newFile before upload, and each uploaded URL is appended to the
 * parallel urlList and smallurlList.
 */
package com.evrorix.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.evrorix.bean.CUProductModel;
import com.evrorix.bean.ClassAllModel;
import com.evrorix.bean.DataInfo;
import com.evrorix.bean.OrderUserModel;
import com.evrorix.db.DBOperation;
import com.evrorix.imp.OnMyItemClickListener;
import com.evrorix.unit.CommonUnit;
import com.evrorix.unit.FileUnit;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.JsonData;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.unit.projectCommon;
import com.evrorix.widget.MyDialogSelect;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 发布
public class CUInput extends BaseActivity {
	private EditText input_title, input_orderDetail, input_Number;
	private TextView input_orderClass, input_class, input_orderType,
			input_product, input_tran;
	private TextView step1, step2, step3;

	/**
	 * Order being edited; null for a new order until a save or fetch reply replaces it in
	 * handleMessage.
	 */
	private OrderUserModel orderModel;
	/**
	 * Category names and an id-to-name map are filled together in getClassMap; dialogs show the
	 * names and look the id back up by name, so with two equal names the first id in insertion
	 * order wins.
	 */
	private ArrayList<String> orderClassList = new ArrayList<String>();
	private Map<Integer, String> orderClassMap = new LinkedHashMap<Integer, String>();

	/**
	 * Same pairing for the types under the chosen category; both are cleared when the category
	 * changes so getClassMap reloads them.
	 */
	private ArrayList<String> classList = new ArrayList<String>();
	private Map<Integer, String> classMap = new LinkedHashMap<Integer, String>();

	private Button btnSave, sureBtn;
	private TextView titleTxt;
	private ImageButton backBtn;

	private GridView gridView;

	private DataInfo data;

	private static final int UPIMG = 0; // 上传文件
	private static final int SaveStep = 1; // 保存
	private static final int GetInfo = 2; // 拉去数据
	/**
	 * Starts as GetInfo, so the fetch started from setView needs no setup.
	 */
	private int currType = GetInfo;
	/**
	 * When 1, tapping a thumbnail offers view or delete; any other value only opens the viewer.
	 */
	private int canUP = 1; // 可以上传文件

	private String imgPath, fileName;
	private String orderClass, classID, orderType, tran, orderDetail, title,
			number;
	private String productLogo, productImages;
	private File pictureFile;
	private File newFile;
	/**
	 * urlList holds full image URLs and smallurlList their thumbnail URLs at the same indices;
	 * every add and remove touches both, so a grid position maps to the same image in each.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();
	private ArrayList<String> smallurlList = new ArrayList<String>();
	/**
	 * Holds only the latest uploaded thumbnail, handed to the adapter after an upload.
	 */
	private ArrayList<String> smallurlList1 = new ArrayList<String>();
	private LoadGridViewAdapter adapter;
	/**
	 * Defaults are replaced in setView by the size of the setphoto drawable; height also sets the
	 * grid row height and column width.
	 */
	private int height = 100;
	private int width = 100;

	/**
	 * Stays 0 unless the model or a positive orderid extra supplies an id; run() sends it as the
	 * id for addOrderStep1.
	 */
	private int orderID = 0;
	/**
	 * Progress read from the order's status array in loadViewData; it decides which later steps
	 * can be opened and whether a save closes the screen.
	 */
	private int step = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuinput_layout);
		// setView must run first: it reads the intent and finds the views the other two calls use.
		setView();
		loadViewData();
		setGridView();
	}

	private void setView() {
		// A passed model wins; otherwise a positive orderid extra triggers a fetch while currType
		// is still GetInfo.
		orderModel = (OrderUserModel) getIntent().getSerializableExtra("model");
		if (orderModel == null) {
			orderID = getIntent().getIntExtra("orderid", orderID);
			if (orderID > 0) {
				loadData(0);
			}
		} else {
			orderID = orderModel.getId();
		}
		// The placeholder drawable's pixel size drives thumbnail sizing in the grid and both
		// adapters.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.setphoto);
		height = bmp.getHeight();
		width = bmp.getWidth();

		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText("发布订单");

		step1 = (TextView) findViewById(R.id.step1);
		step2 = (TextView) findViewById(R.id.step2);
		step3 = (TextView) findViewById(R.id.step3);

		input_orderClass = (TextView) findViewById(R.id.input_orderClass);
		input_class = (TextView) findViewById(R.id.input_class);
		input_orderType = (TextView) findViewById(R.id.input_orderType);
		input_product = (TextView) findViewById(R.id.input_product);
		input_tran = (TextView) findViewById(R.id.input_tran);
		input_orderDetail = (EditText) findViewById(R.id.input_orderDetail);
		input_title = (EditText) findViewById(R.id.input_title);
		input_Number = (EditText) findViewById(R.id.input_Number);

		btnSave = (Button) findViewById(R.id.input_save_btn);
		btnSave.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.up_img_gridview);
	}

	private void loadViewData() {
		// Lists are cleared so a reload from a fetched or saved model does not append a second
		// copy of the images.
		smallurlList1.clear();
		urlList.clear();
		smallurlList.clear();
		if (orderModel != null) {
			// If the fifth field is numeric it becomes step, e.g. a fifth field of "2" gives step
			// 2: the button reads 提交修改 and step2 and step3 open their screens and turn green; step
			// 1 unlocks only step2.
			String[] valArr = projectCommon.StringArr(
					orderModel.getStatusArr(), 10);
			if (valArr.length > 4 && StringUnit.isNumeric(valArr[4]))
				step = Integer.parseInt(valArr[4]);
			if (step == 0)
				btnSave.setText("提交修改");
			if (step == 0 || step == 2 || step == 3) {
				btnSave.setText("提交修改");
				step2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(CUInput.this,
								CUInputUser.class);
						intent.putExtra("model", orderModel);
						startActivity(intent);
					}
				});

				step3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(CUInput.this,
								CUInputHub.class);
						intent.putExtra("model", orderModel);
						startActivity(intent);
					}
				});

				step2.setTextColor(getResources().getColor(R.color.green));
				step3.setTextColor(getResources().getColor(R.color.green));
			} else if (step == 1) {
				step2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(CUInput.this,
								CUInputUser.class);
						intent.putExtra("model", orderModel);
						startActivity(intent);
					}
				});
				step2.setTextColor(getResources().getColor(R.color.green));
			}

			// Numeric model values are kept as strings because save() validates them and run()
			// sends them as text.
			orderClass = orderModel.getOrderClass() + "";
			classID = orderModel.getClassID() + "";
			orderType = orderModel.getOrderType() + "";
			tran = orderModel.getHasTran() + "";
			orderDetail = orderModel.getOrderDetail();
			title = orderModel.getProductSubNames();
			number = orderModel.getProductCount() + "";
			productLogo = orderModel.getProductLogo();
			productImages = orderModel.getProductImages();
			
			input_orderDetail.setText(orderDetail);
			input_title.setText(title);
			input_Number.setText(number);
			// A stored "a,b" becomes urlList [a, b], with the thumbnail URL of each added to
			// smallurlList.
			if (!StringUnit.isNullOrEmpty(productImages)) {
				String[] urls = productImages.split(",");
				if (urls != null && urls.length > 0) {
					for (int i = 0; i < urls.length; i++) {
						urlList.add(urls[i]);
						smallurlList.add(StringUnit.getSmallImgUrl(urls[i]));
					}
				}
			}
			// Same meaning as the dialogs in onClick: hasTran 1 is 有物流 and anything else 无物流;
			// orderType 0 is 代管服务 and anything else 自主服务.
			if (orderModel.getHasTran() == 1)
				input_tran.setText("有物流");
			else
				input_tran.setText("无物流");
			if (orderModel.getOrderType() == 0)
				input_orderType.setText("代管服务");
			else
				input_orderType.setText("自主服务");
			// Loads both lookup maps so the saved ids can be shown as names; an id not found
			// leaves its label unchanged.
			getClassMap();
			for (Map.Entry<Integer, String> entry : orderClassMap.entrySet()) {
				int key = entry.getKey();
				String value = entry.getValue();
				if (key == orderModel.getOrderClass()) {
					input_orderClass.setText(value);
					break;
				}
			}
			for (Map.Entry<Integer, String> entry : classMap.entrySet()) {
				int key = entry.getKey();
				String value = entry.getValue();
				if (key == orderModel.getClassID()) {
					input_class.setText(value);
					break;
				}
			}
		}
		// 初始化图片列表
		adapter = new LoadGridViewAdapter(CUInput.this, mScreenWidth,
				mScreenHeight, height);
		// The adapter is recreated on each call and given the full thumbnail list.
		gridView.setAdapter(adapter);
		adapter.addNeedsInfoList(smallurlList, UPIMG);
		gridView.setOnItemClickListener(new GridViewClickListener());
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		// Save and picture upload need a logged-in user; otherwise CommonUnit.loginAccount is
		// called instead.
		switch (view.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.top_layout_sure:
		case R.id.input_save_btn:
			if (MyApplication.LOGINTYPE) {
				save();
			} else {
				CommonUnit.loginAccount(CUInput.this);
			}
			break;
		case R.id.up_file_layout:
			// 上传文件
			currType = UPIMG;
			// currType is set here because the upload itself starts later, from onActivityResult
			// request 3, which does not set it.
			if (MyApplication.LOGINTYPE) {
				upPicture();
			} else {
				CommonUnit.loginAccount(CUInput.this);
			}
			break;
		case R.id.input_orderClass_layout:
			orderClassDialog();
			break;
		case R.id.input_class_layout:
			classDialog();
			break;
		case R.id.input_orderType_layout: {
			// The chosen index is stored directly, so 0 means 代管服务 and 1 自主服务, as loadViewData
			// reads it back.
			final String[] services = { "代管服务", "自主服务" };
			MyDialogSelect dialog = new MyDialogSelect(this, "服务类型",
					services, new OnMyItemClickListener() {

						@Override
						public void onMyItemClick(int id) {
							orderType = id + "";
							input_orderType.setText(services[id]);
						}
					});
			dialog.show();
		}
			break;
		case R.id.input_product_layout:
			intent = new Intent(this, CUProductList.class);
			// Request code 5 is handled in onActivityResult, which copies the product name and
			// images.
			startActivityForResult(intent, 5);
			break;
		case R.id.input_tran_layout: {
			// Index 0 is 无物流 and 1 有物流, the same meaning hasTran has in loadViewData.
			final String[] trantype = { "无物流", "有物流" };
			MyDialogSelect dialog = new MyDialogSelect(this, "订单物流",
					trantype, new OnMyItemClickListener() {

						@Override
						public void onMyItemClick(int id) {
							tran = id + "";
							input_tran.setText(trantype[id]);
						}
					});
			dialog.show();
		}
			break;
		}
	}

	/**
	 * Each list is filled only while empty, so repeated calls query DBOperation once per category;
	 * the type list needs a chosen orderClass, which this class builds from an int.
	 */
	private void getClassMap() {
		ArrayList<ClassAllModel> list;
		if (orderClassList.size() <= 0) {
			list = DBOperation.getclassAll(this, 71);
			for (int i = 0; i < list.size(); i++) {
				orderClassMap.put(list.get(i).getId(), list.get(i).getName());
				orderClassList.add(list.get(i).getName());
			}
		}
		if (orderClass != null && orderClass.length() > 0
				&& classList.size() <= 0) {
			list = DBOperation.getclassAll(this, Integer.parseInt(orderClass));
			for (int i = 0; i < list.size(); i++) {
				classMap.put(list.get(i).getId(), list.get(i).getName());
				classList.add(list.get(i).getName());
			}
		}
	}

	private void orderClassDialog() {
		// Loads the category names, then lists them in the order the dialog indices follow.
		getClassMap();
		final String[] list = new String[orderClassList.size()];
		orderClassList.toArray(list);
		MyDialogSelect dialog = new MyDialogSelect(this, "分类", list,
				new OnMyItemClickListener() {

					@Override
					public void onMyItemClick(int id) {
						// The id is looked up by name; a new category resets classID and the type
						// lists, so a type must be picked again before save passes validation.
						String text = list[id];
						for (Map.Entry<Integer, String> entry : orderClassMap
								.entrySet()) {
							int key = entry.getKey();
							String value = entry.getValue();
							if (value.equals(text)) {
								orderClass = key + "";
								classID = "";
								// 分类变了，类型列表需重新加载
								classList.clear();
								classMap.clear();
								break;
							}
						}
						input_orderClass.setText(text);
					}
				});
		dialog.show();
	}

	private void classDialog() {
		// Types depend on the category, so without one only a hint is shown.
		if (orderClass != null && orderClass.length() > 0) {
			getClassMap();
			final String[] list = new String[classList.size()];
			classList.toArray(list);
			MyDialogSelect dialog = new MyDialogSelect(this, "类型", list,
					new OnMyItemClickListener() {

						@Override
						public void onMyItemClick(int id) {
							String text = list[id];
							for (Map.Entry<Integer, String> entry : classMap
									.entrySet()) {
								int key = entry.getKey();
								String value = entry.getValue();
								if (value.equals(text)) {
									classID = key + "";
									break;
								}
							}
							input_class.setText(text);
						}
					});
			dialog.show();
		} else {
			showText("请先选择分类");
		}
	}

	@Override
	public void run() {
		// Each branch retries once when the reply message contains 超时: it logs in again with the
		// stored account and repeats the request only if login returns state 1.
		if (currType == UPIMG) {
			data = RequestUrl.upPicture(this, newFile, "product", true, 0);
			// The upload retry also requires state 0 and uses the account's own flag, while the
			// other two branches log in with flag 1 and check only the message.
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())) {
				if (data.getMessage().contains("超时")) {
					data = RequestUrl
							.login(this, userInfo.getUserAccount(),
									userInfo.getPwd(), userInfo.getFlag());
					if (data.getState() == 1) {
						data = RequestUrl.upPicture(this, newFile, "product",
								true, 0);
					}
				}
			}
		} else if (currType == SaveStep) {
			// Key and value pairs; an orderID of 0 is sent as is for an order that has no id yet.
			String[] values = { "id", orderID + "", "orderClass", orderClass,
					"classID", classID, "orderType", orderType, "tran", tran,
					"title", title, "number", number, "productLogo",
					productLogo, "productImages", productImages, "orderDetail",
					orderDetail };
			data = RequestUrl.common_user(this, "addOrderStep1", values);
			if (!StringUnit.isEmpty(data.getMessage())) {
				if (data.getMessage().contains("超时")) {
					data = RequestUrl.login(this, userInfo.getUserAccount(),
							userInfo.getPwd(), 1);
					if (data.getState() == 1) {
						data = RequestUrl.common_user(this, "addOrderStep1",
								values);
					}
				}
			}
		} else if (currType == GetInfo) {
			String[] values = { "id", orderID + "" };
			data = RequestUrl.common_user(this, "getorderdetail", values);
			if (!StringUnit.isEmpty(data.getMessage())) {
				if (data.getMessage().contains("超时")) {
					data = RequestUrl.login(this, userInfo.getUserAccount(),
							userInfo.getPwd(), 1);
					if (data.getState() == 1) {
						data = RequestUrl.common_user(this, "getorderdetail",
								values);
					}
				}
			}
		}
		// The state becomes msg.what, and handleMessage treats 0 as failure; the reply itself
		// stays in the shared data field for handleMessage.
		handler.sendEmptyMessage(data.getState());
	}

	private void save() {
		// currType is set before validation, so a failed check leaves it at SaveStep; an upload
		// sets UPIMG again in onClick.
		currType = SaveStep;
		orderDetail = input_orderDetail.getText().toString();
		title = input_title.getText().toString();
		number = input_Number.getText().toString();
		// Checks run in order and only the first missing field is reported; number is sent as
		// typed text without parsing.
		if (StringUnit.isEmpty(title))
			showText("请填写订单的标题！", false);
		else if (StringUnit.isEmpty(orderClass))
			showText("分类没有选择！", false);
		else if (StringUnit.isEmpty(classID))
			showText("类型没有选择！", false);
		else if (StringUnit.isEmpty(orderType))
			showText("服务方式没有选择！", false);
		else if (StringUnit.isEmpty(tran))
			showText("物流没有选择！", false);
		else if (StringUnit.isEmpty(number))
			showText("请填写商品的数量！", false);
		else {
			// Images are joined with commas and the first one becomes the logo, e.g. [a, b] gives
			// "a,b" with logo a. The trailing comma is cut off; with no images both are empty.
			productLogo = "";
			productImages = "";
			if (urlList != null && urlList.size() != 0) {
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < urlList.size(); i++) {
					buffer.append(urlList.get(i)).append(",");
					// The first non-empty URL becomes the logo, e.g. ["", b] gives images ",b" and
					// logo b.
					if (StringUnit.isEmpty(productLogo)) {
						productLogo = urlList.get(i);
					}
				}
				productImages = buffer.toString();
				productImages = productImages.substring(0,
						productImages.length() - 1);
			}
			// An empty list gives empty images, and a list of only empty URLs still yields "," but
			// no logo, so both stop with the same message.
			if (StringUnit.isEmpty(productImages)) {
				showText("必须上传图片！", false);
			} else if (StringUnit.isEmpty(productLogo)) {
				showText("必须上传图片！", false);
			} else {
				// Detail text is converted before the request; loadData is called with the
				// submitting progress text as the last step.
				orderDetail = StringUnit.ConvertToText(orderDetail);
				loadData(R.string.progress_submiting);
			}
		}
	}

	// 上传文件
	private void upPicture() {
		// Only two entries of the dialog are handled: index 0 takes a photo and index 1 picks an
		// image; other indices do nothing.
		final String[] areas = getResources().getStringArray(R.array.gravater);
		MyDialogSelect dialog = new MyDialogSelect(this,
				getString(R.string.up_images), areas,
				new OnMyItemClickListener() {

					@SuppressLint("InlinedApi")
					@Override
					public void onMyItemClick(int id) {
						switch (id) {
						case 0: {
							// Camera output goes to a fresh temp file kept in pictureFile, which
							// request 1 checks; break leaves the switch without starting the
							// camera when no file path is available.
							fileName = StringUnit.getTempFileName();
							pictureFile = FileUnit.getImgFilePath(CUInput.this,
									fileName);
							if (pictureFile == null) {
								showText(R.string.sdcard_error, false);
								break;
							}
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(pictureFile));
							startActivityForResult(intent, 1);
						}
							break;
						case 1: {
							Intent intent = new Intent();
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							// ACTION_OPEN_DOCUMENT is used when isMaxKitKat is set and
							// ACTION_GET_CONTENT otherwise; both return the chosen Uri as request
							// 2.
							if (MyApplication.isMaxKitKat) {
								intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
							} else {
								intent.setAction(Intent.ACTION_GET_CONTENT);
							}
							intent.setType("image/jpeg");
							startActivityForResult(intent, 2);
						}
							break;
						}
					}
				});
		dialog.show();
	}

	public void setGridView() {
		// The grid is one row inside a 999-pixel-wide layout of height pixels: columns are height
		// pixels wide, and height 100 allows 1000 columns, far more than there are images.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(999, height);
		gridView.setLayoutParams(params);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setColumnWidth(height);
		gridView.setNumColumns(height * 10);
		gridView.setHorizontalSpacing(5);
		gridView.setVerticalSpacing(1);
		adapter = new LoadGridViewAdapter(CUInput.this, mScreenWidth,
				mScreenHeight, height);
		gridView.setAdapter(adapter);
		adapter.addNeedsInfoList(smallurlList, 0);
		gridView.setOnItemClickListener(new GridViewClickListener());
	}

	private class GridViewClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Position indexes urlList and smallurlList alike; deleting removes from both and
			// passes the whole thumbnail list to the adapter with flag 1.
			if (canUP == 1) {
				MyDialogSelect dialog = new MyDialogSelect(CUInput.this,
						getString(R.string.edit_pics),
						getResources().getStringArray(R.array.edit_picture),
						new OnMyItemClickListener() {

							@Override
							public void onMyItemClick(int id) {
								if (id == 0) {
									Intent intent = new Intent();
									// The viewer gets all the full URLs and the tapped position.
									intent.putStringArrayListExtra("urlList",
											urlList);
									intent.putExtra("index", position);
									intent.setClass(CUInput.this,
											PhotosActivity.class);
									startActivity(intent);
								} else {
									urlList.remove(position);
									smallurlList.remove(position);
									adapter.addNeedsInfoList(smallurlList, 1);
								}
							}
						});
				dialog.show();
			} else {
				Intent picintent = new Intent();
				picintent.putStringArrayListExtra("urlList", urlList);
				picintent.putExtra("index", position);
				picintent.setClass(CUInput.this, PhotosActivity.class);
				startActivity(picintent);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The parameter data shadows the field data used by run() and the handler; every data in
		// this method is the result Intent.
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// Request 1: a missing pictureFile is reported both through showText and a long
				// Toast.
				if (pictureFile == null) {
					String msg = "拍摄的图像未能获取！原因：您的手机不支持，请使用从相册中选择照片";
					showText(msg, false);
					if (MyApplication.outLog) {
						System.out.println("UserinfoActivity ::  " + msg);
					}
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					break;
				}
				// The rotated copy is written to new_ plus the camera file name, and
				// RotaPictureActivity's result comes back as request 3.
				newFile = FileUnit.getImgFilePath(CUInput.this, "new_"
						+ fileName);
				intent.setClass(CUInput.this, RotaPictureActivity.class);
				intent.putExtra("path", pictureFile.getPath());
				intent.putExtra("newPath", newFile.getPath());
				intent.putExtra("type", 2);
				startActivityForResult(intent, 3);
			}
			break;
		case 2:
			// Request 2 checks only that an Intent came back, not resultCode; the path comes from
			// the non-standard Uri helper first and falls back to getAbsoluteImagePath.
			if (data != null) {
				Uri uri = data.getData();
				String filepath = FileUnit
						.getAbsolutePathFromNoStandardUri(uri);
				if (StringUnit.isEmpty(filepath)) {
					imgPath = FileUnit.getAbsoluteImagePath(CUInput.this, uri);
				} else {
					imgPath = filepath;
				}
				fileName = StringUnit.getTempFileName();
				newFile = FileUnit.getImgFilePath(CUInput.this, "new_"
						+ fileName);
				if (newFile == null) {
					showText(R.string.sdcard_error, false);
					break;
				}
				intent.setClass(CUInput.this, RotaPictureActivity.class);
				intent.putExtra("path", imgPath);
				intent.putExtra("newPath", newFile.getPath());
				intent.putExtra("type", 2);
				startActivityForResult(intent, 3);
			}
			break;
		case 3:
			if (resultCode == Activity.RESULT_OK) {
				// Upload of newFile starts here, relying on the currType set in onClick.
				loadData(R.string.progress_uppicture);
			}
			break;
		case 5:
			// 选中的产品：名称填入产品和标题，它的照片加入图片列表
			if (resultCode == Activity.RESULT_OK && data != null
					&& data.getSerializableExtra("model") != null) {
				CUProductModel product = (CUProductModel) data.getSerializableExtra("model");
				input_product.setText(product.getProductName());
				input_title.setText(product.getProductName());
				// Product images are appended to the existing ones, e.g. "x,y" adds two entries to
				// each list, then the whole thumbnail list is passed with flag 1.
				if (!StringUnit.isNullOrEmpty(product.getProductImages())) {
					for (String url : product.getProductImages().split(",")) {
						urlList.add(url);
						smallurlList.add(StringUnit.getSmallImgUrl(url));
					}
					adapter.addNeedsInfoList(smallurlList, 1);
				}
			}
			break;
		}
	}

	/**
	 * Handles the UI side of run(): it dismisses the progress dialog, shows the server message for
	 * state 0, and otherwise branches on currType.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null)
				loading.dismiss();
			if (msg.what == 0) {
				showText(data.getMessage(), false);
			} else {
				if (currType == UPIMG) {
					// Only the new thumbnail goes to the adapter, in a one-element list with flag
					// 0, while smallurlList keeps the full set.
					urlList.add(data.getData());
					smallurlList.add(StringUnit.getSmallImgUrl(data.getData()));
					smallurlList1.clear();
					smallurlList1.add(StringUnit.getSmallImgUrl(data.getData()));
					adapter.addNeedsInfoList(smallurlList1, 0);
				} else if (currType == SaveStep) {
					// When step is 0 the save is an edit, so the screen closes; otherwise the
					// first object of the reply's JSON array becomes the current order and the
					// flow moves to CUInputUser.
					if (step == 0) {
						showText("修改成功");
						finish();
					} else {
						try {
							OrderUserModel model = new OrderUserModel();
							JSONArray jsonArray = new JSONArray(data.getData());
							if (jsonArray.length() > 0) {
								JSONObject json = jsonArray.getJSONObject(0);
								JsonData.convertJsonToModel(model, json);
								orderModel = model;
								orderID = model.getId();
								loadViewData();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// This starts even when parsing failed, with whatever orderModel held
						// before.
						Intent intent = new Intent(CUInput.this,
								CUInputUser.class);
						intent.putExtra("model", orderModel);
						startActivity(intent);
					}
				} else if (currType == GetInfo) {
					// The fetch reply is parsed the same way; an empty array or a parse error
					// leaves the form unchanged.
					try {
						OrderUserModel model = new OrderUserModel();
						JSONArray jsonArray = new JSONArray(data.getData());
						if (jsonArray.length() > 0) {
							JSONObject json = jsonArray.getJSONObject(0);
							JsonData.convertJsonToModel(model, json);
							orderModel = model;
							loadViewData();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
}
