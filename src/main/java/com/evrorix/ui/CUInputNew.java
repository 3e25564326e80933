/*
 * Lets a user compose and submit a service order from contact fields, an address picked on a map,
 * one or more products with their detail text, and uploaded pictures. The form is filled from an
 * OrderUserModel passed in the intent, from an order fetched by id, or from the user's profile and
 * current location. Network work happens in run(), which branches on the shared currType field
 * (picture upload, save or order fetch). Its outcome reaches handler as a message whose what is
 * the response state, and handler reads the same data and currType fields to update the picture
 * grid, open the success screen or refill the form. Products chosen so far are kept in
 * productList, mapping name to detail text, and are merged into orderDetail when the order is
 * saved.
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

import com.evrorix.adapter.LoadGridViewAdapter;
import com.evrorix.bean.ClassModel;
import com.evrorix.bean.DataInfo;
import com.evrorix.bean.OrderUserModel;
import com.evrorix.db.DBOperation;
import com.evrorix.imp.OnMyItemClickListener;
import com.evrorix.imp.OnMyMultiClickListener;
import com.evrorix.map.MapActivity;
import com.evrorix.unit.CommonUnit;
import com.evrorix.unit.FileUnit;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.JsonData;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.MyDialogMultiCustom;
import com.evrorix.widget.MyDialogSelect;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CUInputNew extends BaseActivity {
	private TextView titleTxt, input_product, selectQuestion, input_address,
			input_orderDetail_name;
	private EditText input_orderDetail, input_title, input_name, input_tel;
	private Button sureBtn, btnSave;
	private ImageButton backBtn;
	private DataInfo data;
	/**
	 * run and handler both branch on this value, so it has to keep the same value from the start
	 * of a request until handler has processed the reply.
	 */
	private int currType = UPIMG;// 0为图片上传,1为保存,2为读取订单
	private static final int UPIMG = 0;
	/**
	 * Shared by the camera capture and the rotation step: the rotated copy is written to a file
	 * named "new_" followed by this name.
	 */
	private String fileName;
	/**
	 * pictureFile receives the camera output; newFile is the rotation target, and it is the file
	 * that run uploads.
	 */
	private File pictureFile, newFile;
	private String imgPath;
	/**
	 * urlList holds full picture URLs and smallurlList their thumbnails at the same indexes; any
	 * removal must hit both lists at the same index.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();
	private ArrayList<String> smallurlList = new ArrayList<String>();
	/**
	 * Holds only the most recently uploaded thumbnail, so handler can pass that single item to the
	 * adapter.
	 */
	private ArrayList<String> smallurlList1 = new ArrayList<String>();
	private GridView gridView;
	/**
	 * Replaced in setView by the pixel height of the upload drawable; it sets both the grid cell
	 * width and the grid height.
	 */
	private int height = 100;
	private LoadGridViewAdapter adapter;
	/**
	 * When 1, tapping a picture offers view or delete; any other value only opens the viewer.
	 */
	private int canUP = 1;
	private OrderUserModel orderModel;
	private String orderClass, classID, lng, lat, cityID, orderDetail;
	/**
	 * Sent as the "id" of the order; 0 unless an existing order was passed in or fetched.
	 */
	private int orderID = 0;
	private String title, productLogo, productImages, name, tel, address, pcid,
			className;
	private String productName;
	private int typeID = 0;
	/**
	 * Title prefix chosen from typeID in setView; empty for types other than 51 and 5.
	 */
	private String autoName = "";
	/**
	 * Maps product display name to its detail text. It is a HashMap, so the names in titlebox and
	 * in the merged orderDetail follow hash order rather than the order they were picked in.
	 */
	private Map<String, String> productList = new HashMap<String, String>();
	/**
	 * Maps product name to its parent class id, only for products that have a question list, so
	 * selectQuestion can rebuild that list when the product is reopened.
	 */
	private Map<String, String> productListPid = new HashMap<String, String>();
	private TextView addproduct;
	private LinearLayout productbox;
	private TextView titlebox;
	/**
	 * Comma-joined names ticked in the product dialog; it is reset each time the dialog opens.
	 */
	private String selects="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuinput_new_layout);
		// setView must run first: it finds the views, reads height and decides whether an order is
		// fetched, and loadViewData writes into those views.
		setView();
		loadViewData();
		setGridView();
	}

	private void setView() {
		orderModel = (OrderUserModel) getIntent().getSerializableExtra("model");
		// Without a model, an orderid extra above 0 starts a fetch with currType 2; handler then
		// stores the parsed model and runs loadViewData again.
		if (orderModel == null) {
			orderID = getIntent().getIntExtra("orderid", orderID);
			if (orderID > 0) {
				currType = 2;
				loadData(0);
			}
		} else {
			orderID = orderModel.getId();
		}
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.upload);
		height = bmp.getHeight();
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		sureBtn.setVisibility(View.VISIBLE);
		sureBtn.setText("报价明细表");
		sureBtn.setBackgroundResource(0);
		sureBtn.setOnClickListener(this);
		titleTxt.setText("发布订单");
		input_address = (TextView) findViewById(R.id.input_address);
		input_product = (TextView) findViewById(R.id.input_product);
		input_orderDetail_name = (TextView) findViewById(R.id.input_orderDetail_name);
		selectQuestion = (TextView) findViewById(R.id.selectQuestion);
		input_orderDetail = (EditText) findViewById(R.id.input_orderDetail);
		input_title = (EditText) findViewById(R.id.input_title);
		input_name = (EditText) findViewById(R.id.input_name);
		input_tel = (EditText) findViewById(R.id.input_tel);
		btnSave = (Button) findViewById(R.id.input_save_btn);
		btnSave.setOnClickListener(this);
		titlebox = (TextView) findViewById(R.id.titlebox);
		addproduct = (TextView) findViewById(R.id.addproduct);
		productbox = (LinearLayout) findViewById(R.id.productbox);
		productbox.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.up_img_gridview);
		typeID = getIntent().getIntExtra("typeID", 0);
		orderClass = typeID + "";
		// Only an explicit -1 closes the screen; a missing extra gives 0 and the form stays open.
		if (typeID == -1) {
			showText("请从主页点击进入");
			this.finish();
		} else {
			// For any other type autoName stays empty, so updatetitle yields ":" followed by the
			// product name, or an empty title.
			if (typeID == 51) {
				autoName = "安装";
			} else if (typeID == 5) {
				input_orderDetail_name.setText("问题描述");
				autoName = "维修";
			}
			updatetitle();
		}
	}

	private void loadViewData() {
		// All three lists are cleared so that running this again after a fetch does not duplicate
		// pictures.
		smallurlList1.clear();
		urlList.clear();
		smallurlList.clear();
		String username;
		// With a model, each empty field falls back to the profile (name, then nickname, then
		// tel), then to the work address, then to the app's current lng, lat and city; a cityID of
		// 0 or below counts as empty.
		if (orderModel != null) {
			orderClass = orderModel.getOrderClass() + "";
			classID = orderModel.getClassID() + "";
			lng = orderModel.getLng();
			lat = orderModel.getLat();
			cityID = orderModel.getCityID() > 0 ? orderModel.getCityID() + "" : "";
			orderDetail = orderModel.getOrderDetail();
			title = orderModel.getProductSubNames();
			productLogo = orderModel.getProductLogo();
			productImages = orderModel.getProductImages();
			name = orderModel.getcName();
			tel = orderModel.getCtel();
			address = orderModel.getAddress();
			if (StringUnit.isNullOrEmpty(name)) {
				username = userInfo.getName();
				if (StringUnit.isNullOrEmpty(username)) {
					username = userInfo.getNickname();
				}
				name = username;
			}
			if (StringUnit.isNullOrEmpty(tel)) {
				tel = userInfo.getTel();
			}
			if (StringUnit.isNullOrEmpty(address)) {
				address = userLocation.getWorkAddress();
			}
			if (StringUnit.isNullOrEmpty(lng)) {
				lng = MyApplication.lng + "";
			}
			if (StringUnit.isNullOrEmpty(lat)) {
				lat = MyApplication.lat + "";
			}
			if (StringUnit.isNullOrEmpty(cityID)) {
				cityID = MyApplication.city;
			}
			input_product.setText(orderModel.getOrderClassName() + "."
					+ orderModel.getClassCName());
			input_address.setText(address);
			input_name.setText(name);
			input_tel.setText(tel);
			input_orderDetail.setText(orderDetail);
			input_title.setText(title);
			// productImages is a comma-separated URL list; for example "a,b" adds a and b to
			// urlList and their thumbnails to smallurlList at the same indexes.
			if (!StringUnit.isNullOrEmpty(productImages)) {
				String[] urls = productImages.split(",");
				if (urls != null && urls.length > 0) {
					for (int i = 0; i < urls.length; i++) {
						urlList.add(urls[i]);
						smallurlList.add(StringUnit.getSmallImgUrl(urls[i]));
					}

				}
			}
		} else {
			// Without a model, tel, address and coordinates always come from the profile and
			// location, while name is filled only if it is still empty.
			if (StringUnit.isNullOrEmpty(name)) {
				username = userInfo.getName();
				if (StringUnit.isNullOrEmpty(username)) {
					username = userInfo.getNickname();
				}
				name = username;
			}
			tel = userInfo.getTel();
			address = userLocation.getWorkAddress();
			lng = MyApplication.lng + "";
			lat = MyApplication.lat + "";
			cityID = MyApplication.city;
			input_address.setText(address);
			input_name.setText(name);
			input_tel.setText(tel);
		}
		adapter = new LoadGridViewAdapter(this, mScreenWidth, mScreenHeight,
				height);
		gridView.setAdapter(adapter);
		adapter.addNeedsInfoList(smallurlList, 0);
		gridView.setOnItemClickListener(new GridViewClickListener());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.top_layout_back:
			this.finish();
			break;
		case R.id.top_layout_sure:
			Intent intent = new Intent(this, CUClassPriceSelect.class);
			startActivity(intent);
			break;
		// Both the upload and the save actions need a login; when logged out, only the login flow
		// starts.
		case R.id.up_file_layout:
			currType = UPIMG;
			if (MyApplication.LOGINTYPE) {
				upPicture();
			} else {
				// 登录帐号
				CommonUnit.loginAccount(this);
			}
			break;
		case R.id.input_save_btn:
			if (MyApplication.LOGINTYPE) {
				save();
			} else {
				// 登录帐号
				CommonUnit.loginAccount(this);
			}
			break;
		case R.id.input_address_layout:
			// The map screen reports back under request 10, which onActivityResult accepts only
			// with resultCode 1.
			intent = new Intent(this, MapActivity.class);
			intent.putExtra("title", "服务地址");
			intent.putExtra("type", "lnglat");
			intent.putExtra("lng", lng);
			intent.putExtra("lat", lat);
			startActivityForResult(intent, 10);
			break;
		case R.id.input_product_layout:
			// The current product is stored before the fields are cleared, so choosing another
			// category adds a product instead of overwriting this one. The picker returns
			// asynchronously, so the clearing below runs before its result arrives.
			saveCurrentProduct();
			intent = new Intent(this, CUClassSelect.class);
			intent.putExtra("orderClass", orderClass);
			startActivityForResult(intent, 5);
			input_product.setText("");
			input_orderDetail.setText("");
			selectQuestion.setVisibility(View.GONE);
			updateProductName();
			break;
		case R.id.productbox:
		case R.id.titlebox:
			operateProductMap();
			break;
		case R.id.addproduct:
			// Stores the current product and empties the fields for the next one, without opening
			// the picker.
			saveCurrentProduct();
			input_product.setText("");
			input_orderDetail.setText("");
			selectQuestion.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void updatetitle() {
		// With autoName A and product P the title becomes "A:P"; with no product it becomes just
		// A.
		title = input_product.getText().toString();
		if (!StringUnit.isNullOrEmpty(title)) {
			title = autoName + ":" + input_product.getText().toString();
		} else {
			title = autoName;
		}
		input_title.setText(title);
	}

	private void updateProductName() {
		titlebox.setText("");
		// The box is shown only for two or more products. For keys a and b, in hash order, the
		// names are joined as "a、b" after the trailing separator is cut.
		if (productList.size() > 1) {
			productbox.setVisibility(View.VISIBLE);
			StringBuffer sb = new StringBuffer();
			for (Map.Entry<String, String> entry : productList.entrySet()) {
				String key = entry.getKey();
				sb.append(key + "、");
			}
			String names = sb.toString();
			if (names.length() > 0) {
				names = names.substring(0, names.length() - 1);
			}
			titlebox.setText(names);
		} else {
			productbox.setVisibility(View.GONE);
		}
	}

	private void saveCurrentProduct() {
		// The detail passes through ConvertToText before it is stored, matching what save does
		// with the text.
		orderDetail = input_orderDetail.getText().toString();
		orderDetail = StringUnit.ConvertToText(orderDetail);
		productName = input_product.getText().toString();
		// An empty product name stores nothing; a name that is already present gets its detail
		// replaced, so each name appears once.
		if (!StringUnit.isNullOrEmpty(productName)) {
			if (productList.containsKey(productName)) {
				productList.remove(productName);
			}
			productList.put(productName, orderDetail);
		}
	}

	private void operateProductMap() {
		// The dialog opens only with two or more products; multiChoice holds the ticked state of
		// each name at the same index as list.
		if (productList.size() > 1) {
			final ArrayList<String> list = new ArrayList<String>();
			final ArrayList<Boolean> multiChoice = new ArrayList<Boolean>();
			int i = 0;
			for (Map.Entry<String, String> entry : productList.entrySet()) {
				String key = entry.getKey();
				list.add(key);
				multiChoice.add(i, false);
				i++;
			}
			selects = "";
			new MyDialogMultiCustom(this, "已有产品", list, multiChoice,
					new OnMyItemClickListener() {

						@Override
						public void onMyItemClick(int id) {
							// Toggles the tapped entry, then rebuilds selects from scratch in list
							// order. For example, with [a,b,c], ticking c and then a gives "a,c".
							if (multiChoice.get(id)) {
								multiChoice.set(id, false);
							} else {
								multiChoice.set(id, true);
							}
							String result = "";
							for (int i = 0; i < multiChoice.size(); i++) {
								if (multiChoice.get(i)) {
									result += list.get(i) + ",";
								}
							}
							if (!StringUnit.isEmpty(result)) {
								selects = result.substring(0,
										result.length() - 1);
							} else {
								selects = "";
							}
						}
					}, new OnMyMultiClickListener() {

						@Override
						public void onMySureClick(Bundle bundle) {
							// Removes every ticked name from productList and refreshes the box;
							// productListPid keeps its entries.
							if (!StringUnit.isNullOrEmpty(selects)) {
								String[] values = selects.split(",");
								for (String value : values) {
									if (productList.containsKey(value)) {
										productList.remove(value);
									}
								}
								updateProductName();
							}
						}

						@Override
						public void onMyCancelClick() {
							// Cancel reopens a product for editing. The fields currently shown are
							// stored first so they are not lost, then the first ticked name is
							// loaded into the fields and removed from productList, and its
							// question list is restored if it has a parent id.
							String title = "";
							if (!StringUnit.isNullOrEmpty(selects)) {
								String[] values = selects.split(",");
								if (values.length != 0) {
									title = values[0];
								}
								saveCurrentProduct();
								if (productList.containsKey(title)) {
									input_product.setText(title);
									input_orderDetail.setText(productList
											.get(title));
									productList.remove(title);
								}
								if (productListPid.containsKey(title)) {
									selectQuestion(productListPid.get(title));
								}
							}
						}
					}).show();
		}
	}

	private void selectQuestion(String pid) {
		// Only order class "5" with a numeric parent id gets a question list; any other case hides
		// the button.
		if (StringUnit.isNumeric(pid) && orderClass.equals("5")) {
			ArrayList<ClassModel> list = DBOperation.getClass(this,
					StringUnit.toInt(pid), -1);
			if (list.size() > 0) {
				selectQuestion.setVisibility(View.VISIBLE);
				Map<Integer, String> pClass = new LinkedHashMap<Integer, String>();
				final String[] arrs = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					pClass.put(list.get(i).getId(), list.get(i).getName());
					arrs[i] = list.get(i).getName();
				}
				selectQuestion.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new MyDialogSelect(CUInputNew.this, "选择设备的问题",
								arrs, new OnMyItemClickListener() {

									@Override
									public void onMyItemClick(int id) {
										// Each pick appends a space and the question name to the
										// detail text; for example, "noise" followed by picking
										// "leak" gives "noise leak".
										String select = arrs[id];
										String question = input_orderDetail
												.getText().toString() + " "
												+ select;
										input_orderDetail.setText(question);
									}
								}).show();
					}
				});
			}
		} else {
			selectQuestion.setVisibility(View.GONE);
		}
	}

	@Override
	public void run() {
		// When an upload fails with state 0 and a message containing "超时", the app logs in again
		// with the stored credentials and retries the upload once. If that login fails, data keeps
		// the login reply, which handler then shows.
		if (currType == UPIMG) {
			data = RequestUrl.upPicture(this, newFile, "product", true, 0);
			if (data.getState() == 0
					&& !StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1) {
					data = RequestUrl.upPicture(this, newFile, "product",
							true, 0);
				}
			}
		} else if (currType == SaveStep) {
			// The values are key, value pairs in alternating order, 15 pairs in all, built from
			// the fields that save has just filled.
			String[] values = { "id", orderID + "", "orderClass", orderClass,
					"classID", classID, "pcid", pcid, "className", className,
					"name", name, "tel", tel, "title", title, "lng", lng,
					"lat", lat, "cityID", cityID, "productLogo", productLogo,
					"productImages", productImages, "orderDetail", orderDetail,
					"address", address };
			data = RequestUrl.common_user(this, "addOrder", values);
			// Unlike the upload path, this retry does not check for state 0 and always logs in
			// with flag 1.
			if (!StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {
				// 超时失败，重新登录后再提交
				data = RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), 1);
				if (data.getState() == 1) {
					data = RequestUrl.common_user(this, "addOrder", values);
				}
			}
		} else if (currType == 2) {
			// Only the order id is sent; handler parses the reply and refills the form.
			String[] values = { "id", orderID + "" };
			data = RequestUrl.common_user(this, "getorderdetail", values);
		}
		// Reads data after any branch; if currType is none of 0, 1 and 2, data keeps the result of
		// the previous request.
		handler.sendEmptyMessage(data.getState());
	}

	private static final int SaveStep = 1;

	private void save() {
		// currType is set before validation, so it stays at SaveStep even when a check fails.
		currType = SaveStep;
		orderDetail = input_orderDetail.getText().toString();
		title = input_title.getText().toString();
		name = input_name.getText().toString();
		tel = input_tel.getText().toString();
		address = input_address.getText().toString();
		// The checks run in order and only the first failure is shown; an empty orderClass and an
		// empty classID share the same message.
		if (StringUnit.isEmpty(name)) {
			showText("请输入姓名！", false);
		} else if (StringUnit.isEmpty(tel)) {
			showText("请输入手机号码！", false);
		} else if (!StringUnit.isMobileNO(tel)) {
			showText("手机号码不正确！", false);
		} else if (StringUnit.isEmpty(address)) {
			showText("联系地址没有选择！", false);
		} else if (StringUnit.isEmpty(title)) {
			showText("订单的标题不能为空！", false);
		} else if (StringUnit.isEmpty(orderClass)) {
			showText("产品没有选择！", false);
		} else if (StringUnit.isEmpty(classID)) {
			showText("产品没有选择！", false);
		} else {
			// Joins the picture URLs with commas, for example "a.jpg,b.jpg" with the trailing
			// comma cut; productLogo takes the first URL, and both are empty without pictures.
			productLogo = "";
			productImages = "";
			if (urlList != null && urlList.size() != 0) {
				int i = 0;
				StringBuffer buffer = new StringBuffer();
				for (i = 0; i < urlList.size(); i++) {
					buffer.append(urlList.get(i)).append(",");
					if (StringUnit.isEmpty(productLogo)) {
						productLogo = urlList.get(i);
					}
				}
				productImages = buffer.toString();
				productImages = productImages.substring(0,
						productImages.length() - 1);
			}
			orderDetail = StringUnit.ConvertToText(orderDetail);
			String productName = input_product.getText().toString();
			// With several products, the product currently shown is stored with its converted
			// detail, so the merged text includes it as well.
			if (!StringUnit.isNullOrEmpty(productName) && productList.size() > 1) {
				if (productList.containsKey(productName)) {
					productList.remove(productName);
				}
				productList.put(productName, orderDetail);
			}
			// Two or more products replace orderDetail. For example, X→"a" and Y→"b" become
			// "1：X-a@2：Y-b@", numbered in hash order and keeping the trailing @.
			if (productList.size() > 1) {
				int i = 0;
				StringBuffer sb = new StringBuffer();
				for (Map.Entry<String, String> entry : productList.entrySet()) {
					i++;
					String key = entry.getKey();
					String value = entry.getValue();
					sb.append(String.format("%s：%s-%s@", i, key, value));
				}
				orderDetail = sb.toString();
			}
			// run reads every field set above, so this call has to come last.
			loadData(R.string.progress_submiting);
		}
	}

	/*
	 * 选择拍照或从相册选取图片上传
	 */
	@SuppressLint("InlinedApi")
	private void upPicture() {
		// Item 0 captures into a new temp file through the camera (request 1); item 1 opens a JPEG
		// picker (request 2), using ACTION_OPEN_DOCUMENT when isMaxKitKat is set. Both paths go
		// through RotaPictureActivity before the upload.
		String[] areas = getResources().getStringArray(R.array.gravater);
		new MyDialogSelect(this, getString(R.string.up_images), areas,
				new OnMyItemClickListener() {

					@Override
					public void onMyItemClick(int id) {
						switch (id) {
						case 0:
							// 拍照
							fileName = StringUnit.getTempFileName();
							pictureFile = FileUnit.getImgFilePath(
									CUInputNew.this, fileName);
							if (pictureFile == null) {
								showText(R.string.sdcard_error, false);
							} else {
								Intent cameraIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(pictureFile));
								startActivityForResult(cameraIntent, 1);
							}
							break;
						case 1:
							// 相册
							Intent albumIntent = new Intent();
							albumIntent
									.addCategory(Intent.CATEGORY_OPENABLE);
							if (MyApplication.isMaxKitKat) {
								albumIntent
										.setAction(Intent.ACTION_OPEN_DOCUMENT);
							} else {
								albumIntent.setAction(Intent.ACTION_GET_CONTENT);
							}
							albumIntent.setType("image/jpeg");
							startActivityForResult(albumIntent, 2);
							break;
						}
					}
				}).show();
	}

	public void setGridView() {
		// Lays the grid out as one horizontal row: 999 px wide, one cell high, with columns height
		// px wide and height*10 columns, so a height of 100 gives 1000 columns of 100 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(999, height);
		gridView.setLayoutParams(params);
		gridView.setStretchMode(GridView.NO_STRETCH);
		// 设置列表项宽
		gridView.setColumnWidth(height);
		gridView.setNumColumns(height * 10);
		gridView.setHorizontalSpacing(5);
		gridView.setVerticalSpacing(1);
		// Replaces the adapter that loadViewData created, giving it the same thumbnail list.
		adapter = new LoadGridViewAdapter(CUInputNew.this, mScreenWidth,
				mScreenHeight, height);
		gridView.setAdapter(adapter);
		adapter.addNeedsInfoList(smallurlList, 0);
		gridView.setOnItemClickListener(new GridViewClickListener());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is the state that run read from data; 0 shows the server message, and any
			// other value is handled by currType.
			if (loading != null) {
				loading.dismiss();
			}
			if (msg.what == 0) {
				showText(data.getMessage(), false);
			} else {
				if (currType == UPIMG) {
					// 上传照片返回
					urlList.add(data.getData());
					smallurlList.add(StringUnit.getSmallImgUrl(data.getData()));
					smallurlList1.clear();
					smallurlList1.add(StringUnit.getSmallImgUrl(data.getData()));
					adapter.addNeedsInfoList(smallurlList1, 0);
				} else if (currType == SaveStep) {
					// 保存
					try {
						OrderUserModel model = new OrderUserModel();
						JSONArray jsonobj = new JSONArray(data.getData());
						if (jsonobj.length() > 0) {
							JSONObject json = jsonobj.getJSONObject(0);
							JsonData.convertJsonToModel(model, json);
							orderModel = model;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(CUInputNew.this,
							CUSucessActivity.class);
					intent.putExtra("type", "sendOrderAndDetail");
					intent.putExtra("model", orderModel);
					intent.putExtra("int", 0);
					intent.putExtra("btntext", "确认");
					intent.putExtra("title", "发布成功！");
					intent.putExtra("text", "订单发布成功，请等待师傅报价！");
					startActivity(intent);
				} else if (currType == 2) {
					// 读取订单返回
					try {
						OrderUserModel model = new OrderUserModel();
						JSONArray jsonobj = new JSONArray(data.getData());
						// A non-empty reply replaces orderModel and refills the form; loadViewData
						// clears and reloads the picture lists and rebuilds the adapter.
						if (jsonobj.length() > 0) {
							JsonData.convertJsonToModel(model, jsonobj.getJSONObject(0));
							orderModel = model;
							loadViewData();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This intent is reused to start RotaPictureActivity from the camera and album cases.
		Intent intent = new Intent();
		String msg;
		switch (requestCode) {
		case 1: // 拍照
			if (resultCode == RESULT_OK) {
				if (pictureFile == null) {
					msg = "拍摄的图像未能获取！原因：您的手机不支持，请使用从相册中选择照片";
					showText(msg, false);
					if (MyApplication.outLog) {
						System.out.println("UserinfoActivity ::  " + msg);
					}
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				} else {
					// The rotated copy goes to "new_" plus the capture's file name, and that copy
					// is what run uploads after request 3 returns.
					newFile = FileUnit.getImgFilePath(this, "new_" + fileName);
					intent.setClass(this, RotaPictureActivity.class);
					intent.putExtra("path", pictureFile.getPath());
					intent.putExtra("newPath", newFile.getPath());
					intent.putExtra("type", 2);
					startActivityForResult(intent, 3);
				}
			}
			break;
		case 2:// 相册
			if (data != null) {
				// Tries the non-standard URI path first and falls back to getAbsoluteImagePath
				// when it is empty. A new temp name is created because no capture set fileName.
				Uri uri = data.getData();
				String filepath = FileUnit
						.getAbsolutePathFromNoStandardUri(uri);
				if (StringUnit.isEmpty(filepath)) {
					imgPath = FileUnit.getAbsoluteImagePath(this, uri);
				} else {
					imgPath = filepath;
				}
				fileName = StringUnit.getTempFileName();
				newFile = FileUnit.getImgFilePath(this, "new_" + fileName);
				if (newFile == null) {
					showText(R.string.sdcard_error, false);
					break;
				}
				intent.setClass(this, RotaPictureActivity.class);
				intent.putExtra("path", imgPath);
				intent.putExtra("newPath", newFile.getPath());
				intent.putExtra("type", 2);// 照片裁剪类型
				startActivityForResult(intent, 3);
			}
			break;
		case 3:
			// Only a successful rotation starts the upload; currType was set to UPIMG when the
			// upload layout was tapped.
			if (resultCode == RESULT_OK) {
				loadData(R.string.progress_uppicture);
			}
			break;
		case 5:// 选择类别返回
			if (resultCode == RESULT_OK) {
				// A new product name is added with an empty detail. Its parent id is remembered
				// only when the category has sub-items and the order class is "5".
				classID = data.getStringExtra("classID");
				className = data.getStringExtra("name");
				String detailName = data.getStringExtra("className");
				input_product.setText(detailName);
				pcid = data.getStringExtra("pcid");
				int subcount = data.getIntExtra("subcount", 0);
				selectQuestion.setVisibility(View.GONE);
				if (!StringUnit.isNullOrEmpty(detailName)) {
					if (!productList.containsKey(detailName)) {
						productList.put(detailName, "");
					}
				}
				if (subcount > 0 && StringUnit.isNumeric(pcid)
						&& orderClass.equals("5")) {
					selectQuestion(pcid);
					if (!StringUnit.isNullOrEmpty(detailName)) {
						if (!productListPid.containsKey(detailName)) {
							productListPid.put(detailName, pcid);
						}
					}
				}
				updatetitle();
				updateProductName();
			}
			break;
		case 10:
			// The map reports success with resultCode 1 rather than RESULT_OK; coordinates arrive
			// as doubles, default to 0 and are stored as strings.
			if (resultCode == 1) {
				input_address
						.setText(data.getStringExtra("address"));
				lat = data.getDoubleExtra("lat", 0) + "";
				lng = data.getDoubleExtra("lng", 0) + "";
			}
			break;
		}
	}

	private class GridViewClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int index,
				long id) {
			// Option 0 opens the viewer at the tapped index with the full URLs. Any other option
			// removes that index from both lists so they stay aligned, then resends the whole
			// thumbnail list with mode 1.
			if (canUP == 1) {
				new MyDialogSelect(CUInputNew.this,
						getString(R.string.edit_pics),
						getResources().getStringArray(R.array.edit_picture),
						new OnMyItemClickListener() {

							@Override
							public void onMyItemClick(int id) {
								if (id == 0) {
									Intent intent = new Intent();
									intent.putStringArrayListExtra("urlList",
											urlList);
									intent.putExtra("index", index);
									intent.setClass(CUInputNew.this,
											PhotosActivity.class);
									startActivity(intent);
								} else {
									urlList.remove(index);
									smallurlList.remove(index);
									adapter.addNeedsInfoList(smallurlList, 1);
								}
							}
						}).show();
			} else {
				Intent picintent = new Intent();
				picintent.putStringArrayListExtra("urlList", urlList);
				picintent.putExtra("index", index);
				picintent.setClass(CUInputNew.this, PhotosActivity.class);
				startActivity(picintent);
			}
		}
	}
}
