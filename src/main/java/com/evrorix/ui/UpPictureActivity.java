/*
 * Shows a grid of order pictures read from a comma-separated "url" extra. When the "mode" extra is
 * 1, the user can also add pictures by camera or gallery, delete them, and confirm to return the
 * joined URL list. Each new image goes through RotaPictureActivity (request 3) before run sends
 * newFile through RequestUrl.upPicture and posts the resulting state to handler. The handler then
 * appends the returned URL. urlList and smallurlList stay index-aligned, because one grid position
 * is used to remove from both and to open PhotosActivity on the full URL.
 */
package com.evrorix.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrorix.adapter.LoadGridViewAdapter;
import com.evrorix.bean.DataInfo;
import com.evrorix.imp.OnMyItemClickListener;
import com.evrorix.unit.FileUnit;
import com.evrorix.unit.ImageUnit;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.MyDialogSelect;

import java.io.File;
import java.util.ArrayList;

public class UpPictureActivity extends BaseActivity	{
	private DataInfo dataInfo;
	private LinearLayout layout;
	private Button sureBtn;
	private TextView titleTxt;
	private LoadGridViewAdapter adapter;
	private GridView gridView;
	/**
	 * Full picture URLs in display order; joined into the confirm result and handed to
	 * PhotosActivity.
	 */
	private ArrayList<String> urlList=new ArrayList<String>();
	/**
	 * Thumbnail URLs at the same indexes as urlList, fed to the grid adapter.
	 */
	private ArrayList<String> smallurlList=new ArrayList<String>();
	/**
	 * Scratch list that holds only the newest uploaded thumbnail when it is passed to the adapter.
	 */
	private ArrayList<String> smallurlList1=new ArrayList<String>();
	/**
	 * Camera output file; kept as a field because the capture result arrives later in
	 * onActivityResult.
	 */
	private File pictureFile;
	private String imgPath,url,file;
	private String[] urls;
	/**
	 * Destination for the rotated copy, and the file that run hands to the upload request.
	 */
	private File newFile;
	/**
	 * Selects the branch in run; stays UPPIC until the confirm button switches it.
	 */
	private int type=UPPIC;
	private static final int UPPIC = 1;
	private String backImagesPath="";
	/**
	 * 1 makes the screen editable (add, delete, confirm); any other value is view-only.
	 */
	private int mode;
	private int id;
	/**
	 * Temp name shared by the camera launch and its result, so that "new_"+fileName can be derived
	 * there.
	 */
	private String fileName;
	private static final int UPPICStr = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.up_picture_layout);
		setView();
		setGridView();
	}
	private void setView(){
		layout=(LinearLayout)findViewById(R.id.up_picture_add);
		sureBtn=(Button)findViewById(R.id.top_layout_sure);
		titleTxt=(TextView)findViewById(R.id.top_layout_title);
		titleTxt.setText(R.string.look_order_pictures);
		gridView=(GridView)findViewById(R.id.up_order_gridview);
		url=getIntent().getStringExtra("url");
		id=getIntent().getIntExtra("id", 0);
		mode=getIntent().getIntExtra("mode", 0);
		// For example, "a.jpg,b.jpg" yields two entries; the null and length checks leave both
		// lists empty when the split gives nothing.
		urls=StringUnit.getSplit(url, ",");
		if(urls!=null&&urls.length>0){
			for(int i=0;i<urls.length;i++){
				urlList.add(urls[i]);
				smallurlList.add(StringUnit.getSmallImgUrl(urls[i]));
			}
		}
		if(mode==1){
			layout.setVisibility(View.VISIBLE);
			sureBtn.setVisibility(View.VISIBLE);
			// A resource id of 0 removes the button's background drawable.
			sureBtn.setBackgroundResource(0);
		}else{
			layout.setVisibility(View.GONE);
			sureBtn.setVisibility(View.GONE);
		}
		sureBtn.setText(R.string.sumbut);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			this.finish();
			break;
		case R.id.top_layout_sure:
			// With no pictures, a no_pictures message is shown and the screen stays open rather
			// than returning an empty list.
			if(urlList==null || urlList.size()==0){
				showText(R.string.no_pictures);
				return;
			}else{
				StringBuffer buffer=new StringBuffer();
				for(int i=0;i<urlList.size();i++){
					buffer.append(urlList.get(i)).append(",");
				}
				file=buffer.toString();
				// Drops the trailing comma added by the loop; for example, [a, b] builds "a,b,"
				// and becomes "a,b".
				backImagesPath=file.substring(0, file.length()-1);
				if(mode==1){
					Intent intent=new Intent();
					intent.putExtra("taskimages", backImagesPath);
					// Only mode 1 sets result code 1 with "taskimages"; otherwise the activity
					// finishes without setting a result.
					setResult(1, intent);
				}
			}
			type = UPPICStr;
			this.finish();
			break;
		case R.id.up_picture_btn:
			this.upPicture();
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
		if(type==UPPIC){
			dataInfo = RequestUrl.upPicture(this, newFile, "product", true, id);
		}else{
			
		}
		// The state becomes msg.what, which the handler reads with 0 as failure.
		handler.sendEmptyMessage(dataInfo.getState());
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the adapter and lists.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loading.dismiss();
			// On state 0 the server message is shown; any other state takes getData() as the new
			// picture's URL and adds it to both lists.
			if (msg.what==0) {
				showText(dataInfo.getMessage());
			} else {
				urlList.add(dataInfo.getData());
				smallurlList.add(StringUnit.getSmallImgUrl(dataInfo.getData()));
				// Clearing first means the adapter receives only the one new thumbnail, with flag
				// 0 as in the initial fill.
				smallurlList1.clear();
				smallurlList1.add(StringUnit.getSmallImgUrl(dataInfo.getData()));
				adapter.addNeedsInfoList(smallurlList1, 0);
			}

		}
	};
	public void setGridView() {
		adapter = new LoadGridViewAdapter(this,mScreenWidth,mScreenHeight);
		gridView.setHorizontalSpacing(10);
		gridView.setAdapter(adapter);
		// Loads the thumbnails parsed in setView.
		adapter.addNeedsInfoList(smallurlList, 0);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long ids) {
				// In mode 1 a tap opens a dialog: item 0 views the picture full size, and any
				// other item deletes it and resends the whole thumbnail list with flag 1.
				if(mode==1){
					new MyDialogSelect(UpPictureActivity.this, getString(R.string.edit_pics),
							getResources().getStringArray(R.array.edit_picture),
							new OnMyItemClickListener() {
								@Override
								public void onMyItemClick(int id) {
									if (id==0) {
										Intent intent=new Intent();
										intent.putStringArrayListExtra("urlList", urlList);
										intent.putExtra("index", position);
										intent.setClass(UpPictureActivity.this,PhotosActivity.class);
										startActivity(intent);
									}else{
										// Removing at the same position from both lists keeps
										// their indexes aligned.
										urlList.remove(position);
										smallurlList.remove(position);
										adapter.addNeedsInfoList(smallurlList, 1);
									}
								}
					}).show();
				}else{
					Intent picintent=new Intent();
					picintent.putStringArrayListExtra("urlList", urlList);
					picintent.putExtra("index", position);
					picintent.setClass(UpPictureActivity.this, PhotosActivity.class);
					startActivity(picintent);
				}
			}
		});
	}
	private void upPicture() {
		// Item 0 captures with the camera, item 1 picks from the gallery.
		String[] items = getResources()	.getStringArray(R.array.gravater);
		new MyDialogSelect(this, getString(R.string.up_order_pictures),
				items, new OnMyItemClickListener() {
					@Override
					public void onMyItemClick(int id) {
						switch (id) {
						case 0:
							fileName=StringUnit.getTempFileName();
							pictureFile = FileUnit.getImgFilePath(UpPictureActivity.this,fileName);
							// A null file means no image path is available; sdcard_error is shown
							// and the camera is not started.
							if (pictureFile == null) {
								showText(R.string.sdcard_error);
								return;
							}
							// The file Uri tells the camera to write the photo into pictureFile.
							ImageUnit.takePicture(UpPictureActivity.this,Uri.fromFile(pictureFile));
							break;
						case 1:
							ImageUnit.selectImg(UpPictureActivity.this);
							break;
						default:
							break;
						}
					}
				}).show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent=new Intent();
		// Request 1 uses the captured pictureFile, request 2 the picked content Uri, and request 3
		// is the RotaPictureActivity this method starts.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// Without pictureFile there is nothing to rotate, so the message is shown through
				// both showText and a long Toast and no further step starts.
				if (pictureFile == null) {
					String msg = "拍摄的图像未能获取！原因：您的手机不支持，请使用从相册中选择照片";
					showText(msg);
					if (MyApplication.outLog) {
						System.out.println("UserinfoActivity ::  " + msg);
					}
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					return;
				} else {
					// The "new_" prefix keeps the rotated copy apart from the original; for
					// example, fileName "x.jpg" gives "new_x.jpg".
					newFile = FileUnit.getImgFilePath(this, "new_"+ fileName);
					intent.setClass(UpPictureActivity.this,RotaPictureActivity.class);
					intent.putExtra("path", pictureFile.getPath());
					intent.putExtra("newPath", newFile.getPath());
					intent.putExtra("type", 2);
					startActivityForResult(intent, 3);
				}
			}
			break;
		case 2:
			// A pick that returns no Intent starts nothing.
			if (data != null) {
				Uri uri = data.getData();
				// The non-standard Uri path is tried first; when it comes back empty,
				// getAbsoluteImagePath resolves the Uri instead.
				String filepath = FileUnit.getAbsolutePathFromNoStandardUri(uri);
				if (StringUnit.isEmpty(filepath)) {
					imgPath = FileUnit.getAbsoluteImagePath(this, uri);
				} else
					imgPath = filepath;
				fileName=StringUnit.getTempFileName();
				newFile=FileUnit.getImgFilePath(this, "new_"+fileName);
				if (newFile == null) {
					showText(R.string.sdcard_error);
					return;
				}
				intent.setClass(this,RotaPictureActivity.class);
				intent.putExtra("path", imgPath);
				intent.putExtra("newPath", newFile.getPath());
				intent.putExtra("type", 2);
				startActivityForResult(intent, 3);
			}
			break;
		case 3:
			// After a successful rotation, newFile holds the image that run will send.
			if(resultCode==RESULT_OK){
				loadData(R.string.progress_uppicture);
			}
			break;
		default:
			break;
		}

	}

}
