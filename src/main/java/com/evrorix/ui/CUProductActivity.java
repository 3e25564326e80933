/*
 * Screen for adding a product. The user picks an industry and a category from dialogs filled from
 * the local database, answers two yes/no questions, types a name, brand and model, and attaches
 * images from the camera or gallery. Each image passes through RotaPictureActivity before upload.
 * currType is set before loadData and decides whether run uploads an image or submits the product.
 * run and handler share the data field: run stores the server result there and posts its state,
 * and handler reads it back to update the image lists or show the message.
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
import android.text.TextUtils;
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
import com.evrorix.bean.ClassAllModel;
import com.evrorix.bean.ClassModel;
import com.evrorix.bean.DataInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.imp.OnMyItemClickListener;
import com.evrorix.unit.CommonUnit;
import com.evrorix.unit.FileUnit;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.MyDialogSelect;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class CUProductActivity extends BaseActivity{
	/**
	 * Labels that display the current selections. BigClass and pClass hold the chosen ids as
	 * strings, and Install and Lift hold the picked dialog index as "0" or "1".
	 */
	private TextView productBigClass,productClass,productInstall,productLift,productMeterialID;
	private EditText productName,productBrand,productModelNo;
	private String MeterialID,BigClass,pClass,Install,Lift,Name,ModelNo,Brand;
	/**
	 * Industry names and an id-to-name map, loaded from the database with argument 71 the first
	 * time the industry dialog opens.
	 */
	private ArrayList<String> orderClassList = new ArrayList<String>();
	private Map<Integer, String>  orderClassMap = new LinkedHashMap<Integer, String>();
	private ArrayList<String> classList = new ArrayList<String>();
	private Map<Integer, String>  classMap = new LinkedHashMap<Integer, String>();
	/**
	 * Loaded once from the database with argument 69 in loadViewData.
	 */
	private ArrayList<String> cates = new ArrayList<String>();//属类
	private Map<Integer, String>  dictClass = new LinkedHashMap<Integer, String>();
	
	private File pictureFile,newFile;
	private TextView titleTxt; //标题
	private ImageButton backBtn; //返回按钮
	private Button sureBtn, btnSave;  //确定按钮
	private String fileName,imgPath;
	/**
	 * currType starts as SaveTask. canUP comes from the intent extra "mode", and 1 lets grid items
	 * be deleted as well as viewed.
	 */
	private int currType = SaveTask,canUP = 1;
	private DataInfo data = new DataInfo();
	/**
	 * urlList holds uploaded image URLs and smallurlList their thumbnails at the same indexes. The
	 * grid delete handler relies on that alignment. smallurlList1 carries only the newest
	 * thumbnail to the adapter.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();
	private ArrayList<String> smallurlList = new ArrayList<String>();
	private ArrayList<String> smallurlList1 = new ArrayList<String>();
	private GridView gridView;
	private LoadGridViewAdapter adapter;
	/**
	 * height and width default to 100 until setView replaces them with the size of the setphoto
	 * drawable. height then sizes the grid columns and rows.
	 */
	private int height = 100,width = 100,productID = 0,isResult = 0;
	private final static int UPIMG = 0,SaveTask = 1;
	
	/**
	 * msg.what is data.getState(). A state of 0 shows the server message, and any other state is
	 * handled according to currType.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(loading != null){
				loading.dismiss();
			}
			if(msg.what == 0){
				showText(data.getMessage(), false);
			}else{
				if(currType == UPIMG){
					// Both full and thumbnail lists grow together, and the adapter is given a
					// one-element list in mode 0.
					urlList.add(data.getData());
					smallurlList.add(StringUnit.getSmallImgUrl(data.getData()));
					smallurlList1.clear();
					smallurlList1.add(StringUnit.getSmallImgUrl(data.getData()));
					adapter.addNeedsInfoList(smallurlList1,0);
				}else{
					// isResult = RESULT_OK is returned to the caller by setResult when this screen
					// closes, telling it a product was saved.
					isResult = RESULT_OK;
					showText(data.getMessage());
				}
			}
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_product_layout);
		// setView must run first because setGridView reads gridView and height. loadViewData then
		// installs a new adapter and listener over those set by setGridView.
		setView();
		setGridView();
		loadViewData();
	}

	private void setView() {
		// The placeholder image's pixel size becomes the thumbnail cell size.
		Bitmap bmp=BitmapFactory.decodeResource(getResources(), R.drawable.setphoto);
		height = bmp.getHeight();
		width = bmp.getWidth();
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
	    sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText("增加产品");
		gridView = (GridView) findViewById(R.id.up_img_gridview);
		canUP = getIntent().getIntExtra("mode", 1);
		productBigClass = (TextView) findViewById(R.id.productBigClass);
		productClass = (TextView) findViewById(R.id.productClass);
		productInstall = (TextView) findViewById(R.id.productInstall);
		productLift = (TextView) findViewById(R.id.productLift);
		productMeterialID = (TextView) findViewById(R.id.productMeterialID);
		productName = (EditText) findViewById(R.id.productName);
		productBrand = (EditText) findViewById(R.id.productBrand);
		productModelNo = (EditText) findViewById(R.id.productModelNo);
		btnSave = (Button) findViewById(R.id.input_save_btn);
		btnSave.setOnClickListener(this);
	}
	
	//加载视图数据
	private void loadViewData() {
		// Every image list starts empty, so a new screen shows no images.
		smallurlList1.clear();
		urlList.clear();
		smallurlList.clear();
		adapter = new LoadGridViewAdapter(CUProductActivity.this,mScreenWidth,mScreenHeight,height);
		gridView.setAdapter(adapter);
		adapter.addNeedsInfoList(smallurlList,0);
		gridView.setOnItemClickListener(new GridViewClickListener());
		// The size check keeps the database query to one per activity instance.
		if(cates.size() <= 0){
			ArrayList<ClassAllModel> cateList = DBOperation.getclassAll(CUProductActivity.this, 69);
			for(int i=0;i< cateList.size();i++){
				dictClass.put(cateList.get(i).getId(), cateList.get(i).getName());
				cates.add(cateList.get(i).getName());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			// Passes RESULT_OK back only if a save succeeded during this visit.
			setResult(isResult);
			finish();
			break;
		case R.id.top_layout_sure:
		case R.id.input_save_btn: //保存物料信息
			currType = SaveTask;
			// Saving and uploading both require MyApplication.LOGINTYPE; otherwise the login flow
			// starts instead.
			if(MyApplication.LOGINTYPE){
				save();
			}else{
				CommonUnit.loginAccount(CUProductActivity.this);
			}
			
			break;
		case R.id.up_file_layout:
			currType = UPIMG;
			if(MyApplication.LOGINTYPE){
				upPicture();
			}else{
				CommonUnit.loginAccount(CUProductActivity.this);
			}
			break;
		case R.id.productBigClass_layout:
			AllClassDialog();
			break;
		case R.id.productClass_layout:
			// The category dialog opens only once BigClass holds a numeric id, which only the
			// industry dialog sets.
			if(StringUnit.isNumeric(BigClass)){
				ClassDialog(0,Integer.parseInt(BigClass));
			}
			break;
		case R.id.productInstall_layout: //需要安装：
			// The dialog index is the stored value: "否" is 0 and "是" is 1, so Install becomes "0"
			// or "1". The lift dialog below follows the same scheme.
			final String[] install = {"否","是"};
			new MyDialogSelect(CUProductActivity.this, "需要安装", install, new OnMyItemClickListener() {
				
				@Override
				public void onMyItemClick(int id) {
					Install = id +"";
					productInstall.setText(install[id]);
				}
			}).show();
			break;
		case R.id.productLift_layout: //能进电梯：
			final String[] lift = {"不能","能"};
			new MyDialogSelect(CUProductActivity.this, "能进电梯", lift, new OnMyItemClickListener() {
				
				@Override
				public void onMyItemClick(int id) {
					Lift = id +"";
					productLift.setText(lift[id]);
				}
			}).show();
			break;
		case R.id.productMeterialID_layout:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 选择行业
	 */
	private void AllClassDialog(){
		// Only the first call queries the database, and later calls reuse the cached lists.
		if(orderClassList.size() <= 0){
			ArrayList<ClassAllModel> list = DBOperation.getclassAll(this, 71);
			for(int i=0;i<list.size();i++){
				orderClassMap.put(list.get(i).getId(), list.get(i).getName());
				orderClassList.add(list.get(i).getName());
			}
		}
		final String[] list = new String[orderClassList.size()];
		orderClassList.toArray(list);
		MyDialogSelect dialog = new MyDialogSelect(CUProductActivity.this, "选择行业",
				list, new OnMyItemClickListener() {
			@Override
			public void onMyItemClick(int id) {
				String text = list[id];
				// The picked name is mapped back to its id by scanning for the first entry with an
				// equal name, so duplicate names resolve to the earliest entry. pClass is cleared
				// because a category chosen under the old industry no longer applies.
				for (Map.Entry<Integer, String> entry : orderClassMap
						.entrySet()) {
					int key = entry.getKey();
					String value = entry.getValue();
					if (value.equals(text)) {
						BigClass = key + "";
						pClass = "";
						break;
					}
				}
				productBigClass.setText(text);
			}
		});
		dialog.show();
	}
	
	// 产品分类二级
	private void ClassDialog(int pid,int cid) {
		ArrayList<ClassModel> mlist = DBOperation.getClass(CUProductActivity.this, pid,cid);
		ArrayList<String> aList = new ArrayList<String>();
		// Maps each category id to a pair of its name and its hasSub flag as a string.
		final Map<Integer, String[]> aMap = new LinkedHashMap<Integer, String[]>();
		for (int i = 0; i < mlist.size(); i++) {
			String[] mList = { mlist.get(i).getName(),mlist.get(i).getHasSub() + "" };
			aMap.put(mlist.get(i).getId(), mList);
			aList.add(mlist.get(i).getName());
		}
		final String[] list = new String[aList.size()];
		aList.toArray(list);
		MyDialogSelect dialog = new MyDialogSelect(this, "产品分类", list,
				new OnMyItemClickListener() {

			@Override
			public void onMyItemClick(int id) {
				String text = list[id];
				String hasSub = "0";
				for (Map.Entry<Integer, String[]> entry : aMap
						.entrySet()) {
					int key = entry.getKey();
					String value = entry.getValue()[0];
					if (value.equals(text)) {
						// pClass is stored even for an entry whose hasSub is "1". The label,
						// however, only changes for entries without subcategories, so picking a
						// parent leaves the old text showing.
						pClass = key + "";
						hasSub =  entry.getValue()[1];
						break;
					}
				}
				if(!hasSub.equals("1"))
					productClass.setText(text);
			}
		});
		dialog.show();
	}
	
	@Override
	public void run() {
		// Runs on the worker thread: currType 0 uploads an image, otherwise the product is saved.
		if(currType == UPIMG){
			// Alternating key/value pairs for the upload request.
			String[]reqParams = new String[]{"id", "0", "mulu", "need", "type", "0"};
			data = RequestUrl.upImages(CUProductActivity.this, newFile,reqParams);
			// A message containing "超时" triggers one re-login with the stored account and
			// password. The request is retried once only if that login returns state 1. Otherwise
			// the login result itself reaches the handler.
			if(!StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")){
				data = RequestUrl.login(CUProductActivity.this, userInfo.getUserAccount(), userInfo.getPwd(),1); 
				if(data.getState() == 1){
					data = RequestUrl.upImages(CUProductActivity.this, newFile,reqParams);
				}
			}
			// The state travels as msg.what, while the handler reads the message text from the
			// shared data field.
			handler.sendEmptyMessage(data.getState());
		}else{
			// Alternating key/value pairs. productLogo is the first uploaded URL or "", and
			// productImages joins all URLs with commas. For example, [a, b] gives logo a and
			// images "a,b".
			String[] values = {"productName", Name, "brandNames", Brand, "productModelNo", ModelNo,
					"businessClassID", BigClass, "classID", pClass, "productMeterialID", MeterialID,
					"wantInstall", Install, "canLift", Lift, "productLogo", urlList.isEmpty() ? "" : urlList.get(0),
					"productImages", TextUtils.join(",", urlList)};
			data = RequestUrl.common_user(CUProductActivity.this, "addproduct", values);
			if(!StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")){
				data = RequestUrl.login(CUProductActivity.this, userInfo.getUserAccount(), userInfo.getPwd(),1);
				if(data.getState() == 1){
					data = RequestUrl.common_user(CUProductActivity.this, "addproduct", values);
				}
			}
			handler.sendEmptyMessage(data.getState());
		}
	}
	
	private void save(){
		// Text fields are read only at save time, and the dialogs have already filled the other
		// values.
		Name = productName.getText().toString();
		Brand = productBrand.getText().toString();
		ModelNo = productModelNo.getText().toString();
		loadData(R.string.progress_submiting);
	}
	
	// 上传图片：拍照或从图库选择
	private void upPicture() {
		String[] areas = getResources().getStringArray(R.array.gravater);
		new MyDialogSelect(this, getString(R.string.up_images), areas, new OnMyItemClickListener() {
			@Override
			@SuppressLint("InlinedApi")
			public void onMyItemClick(int id) {
				Intent intent;
				switch (id) {
				case 0:
					// Camera path: a fresh temp file receives the photo, and its result arrives as
					// request 1.
					fileName = StringUnit.getTempFileName();
					pictureFile = FileUnit.getImgFilePath(CUProductActivity.this, fileName);
					if (null == pictureFile) {
						showText(R.string.sdcard_error, false);
					} else {
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
						startActivityForResult(intent,1);
					}
					break;
				case 1:
					// Gallery path, returning as request 2. ACTION_OPEN_DOCUMENT is used when
					// MyApplication.isMaxKitKat is set.
					intent = new Intent();
					intent.addCategory(Intent.CATEGORY_OPENABLE);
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
	
	public void setGridView(){
		// The grid is 999 px wide and one thumbnail high. Columns are set to height*10, for
		// example 1000 columns when height is 100, so images line up in a single row instead of
		// wrapping.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(999,height);
		gridView.setLayoutParams(params);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setColumnWidth(height);
		gridView.setNumColumns(height*10);
		gridView.setHorizontalSpacing(5);
		gridView.setVerticalSpacing(1);
		adapter = new LoadGridViewAdapter(CUProductActivity.this,mScreenWidth,mScreenHeight,height);
		gridView.setAdapter(adapter);
		adapter.addNeedsInfoList(smallurlList,0);
		gridView.setOnItemClickListener(new GridViewClickListener());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests 1 and 2 both lead to RotaPictureActivity as request 3, whose success triggers
		// the upload.
		Intent intent = new Intent();
		switch (requestCode) {
		case 1:// 拍照返回的值
			if (resultCode == RESULT_OK) {
				// Without the target file the photo cannot be located, so the user is told to
				// choose from the gallery instead.
				if (pictureFile == null) {
					String msg = "拍摄的图像未能获取！原因：您的手机不支持，请使用从相册中选择照片";

					showText(msg, false);
					if (MyApplication.outLog) {
						System.out.println("UserinfoActivity ::  " + msg);
					}
					Toast.makeText(this, msg,Toast.LENGTH_LONG).show();
					return;
				}
				// The rotated copy is written to a second file named with a "new_" prefix, which
				// run uploads as newFile.
				newFile = FileUnit.getImgFilePath(this, "new_" + fileName); // 裁剪的文件路径
				intent.setClass(CUProductActivity.this, RotaPictureActivity.class);
				intent.putExtra("path", pictureFile.getPath());
				intent.putExtra("newPath", newFile.getPath());
				intent.putExtra("type", 2);
				startActivityForResult(intent, 3);
			}
			break;
		case 2:// 图库返回的值
			// Only the presence of data is checked here, not resultCode; a cancelled picker
			// returning null data does nothing.
			if (null != data) {
				Uri uri = data.getData();
				// A path is first read from a non-standard Uri, with a fallback to a content
				// lookup when that yields an empty path.
				String filepath = FileUnit.getAbsolutePathFromNoStandardUri(uri);
				if (StringUnit.isEmpty(filepath)) {
					imgPath = FileUnit.getAbsoluteImagePath(this, uri);
				} else {
					imgPath = filepath;
				}
				fileName = StringUnit.getTempFileName();
				newFile = FileUnit.getImgFilePath(CUProductActivity.this, "new_" + fileName);
				if (null == newFile) {
					showText(R.string.sdcard_error, false);
					break;
				}
				intent.setClass(CUProductActivity.this, RotaPictureActivity.class);
				intent.putExtra("path", imgPath);
				intent.putExtra("newPath", newFile.getPath());
				intent.putExtra("type", 2);
				startActivityForResult(intent, 3);
			}
			break;

		case 3:
			// currType is still UPIMG from the upload click, so the background work uploads
			// newFile.
			if (resultCode == RESULT_OK) {
				loadData(R.string.progress_uppicture);
			}
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onBackPressed() {
		// Gives the caller the same result as the top back button.
		setResult(isResult);
		super.onBackPressed();
	}
	
	/**
	 * gridview的item点击事件
	 */
	private class GridViewClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
				long ids) {
			// Editable mode offers view or delete, and any other mode opens the viewer directly at
			// the tapped position.
			if(canUP == 1){ //是否可以修改
				new MyDialogSelect(CUProductActivity.this, getString(R.string.edit_pics),
						getResources().getStringArray(R.array.edit_picture), new OnMyItemClickListener() {

							@Override
							public void onMyItemClick(int id) {
								if(id == 0){ //查看大图
									Intent intent = new Intent();
									intent.putStringArrayListExtra("urlList",urlList);
									intent.putExtra("index", position);
									intent.setClass(CUProductActivity.this,PhotosActivity.class);
									startActivity(intent);
								}else{ //删除
									// The same index is removed from both lists to keep them
									// aligned, and the full thumbnail list is then passed with
									// mode 1.
									urlList.remove(position);
									smallurlList.remove(position);
									adapter.addNeedsInfoList(smallurlList,1);
								}
							}
						}).show();
			}else{ //查看大图
				Intent picintent = new Intent();
				picintent.putStringArrayListExtra("urlList",urlList);
				picintent.putExtra("index", position);
				picintent.setClass(CUProductActivity.this,PhotosActivity.class);
				startActivity(picintent);
			}
		}
	}
}
