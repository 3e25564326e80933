/*
 * Loads the image named by the path extra, scaled to the screen size, and lets the user rotate it.
 * On done, type 2 writes the bitmap to newPath and returns RESULT_OK. Type 1 saves it to a
 * temporary file and passes it to ImageUnit.PictureCrop with newPath as the output. A later result
 * for request code 3 with non-null data finishes with RESULT_OK. The crop size comes from the
 * width and height extras, 200 by 200 by default, at a 1:1 ratio.
 */
package com.evrorix.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evrorix.unit.FileUnit;
import com.evrorix.unit.ImageUnit;
import com.evrorix.unit.StringUnit;

import java.io.File;

/**
 * 图片旋转裁剪类
 *
 */
public class RotaPictureActivity extends BaseActivity{

	/**旋转后直接保存，不裁剪*/
	private static final int UPPATH = 0X02;
	/**旋转后再裁剪*/
	private static final int UPCUTPATH = 0X01;
	private ImageView mDisplay;
	private Button sureBtn;
	private Bitmap mBitmap;
	private String mPath;
	/**
	 * Angles passed to the next rotation. Each press moves its own angle by 90, so successive left
	 * presses pass -90, -180, -270.
	 */
	private int dLeft = -90, dRight = 90;
	/**旋转后图片的保存路径*/
	private Uri origUri;
	/**剪切后保存图片的路径*/
	private Uri newUri;
	private String newPath;
	private int type=UPCUTPATH;
	private int cropWidth=200;
	private int cropHeight=200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rota_picture);
		findViewById();
		init();
	}

	/**
	 * No-argument overload, separate from the Activity.findViewById(int) it calls.
	 */
	private void findViewById() {
		mDisplay = (ImageView) findViewById(R.id.imagefilter_display);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		sureBtn.setText(R.string.done);
		sureBtn.setBackgroundResource(0);
		sureBtn.setVisibility(View.VISIBLE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.top_layout_sure:
			if(type==UPCUTPATH){
				// The rotated bitmap is saved to a file first because the crop is given a file URI
				// as its source.
				final File file = FileUnit.getImgFilePath(this, "rota" + StringUnit.getTempFileName());
				File cutFile = FileUnit.saveToLocal(mBitmap, file);
				origUri = Uri.fromFile(cutFile);
				newUri = Uri.fromFile(new File(newPath));
				ImageUnit.PictureCrop(origUri, newUri, this,1,1,cropWidth,cropHeight);
			}else if(type==UPPATH){
				FileUnit.saveToLocal(mBitmap, new File(newPath));
				setResult(RESULT_OK);
				finish();
			}
			break;
		case R.id.rota_left:
			mBitmap=ImageUnit.startRotate(dLeft, mBitmap, mDisplay);
			dLeft -= 90;
			break;
		case R.id.rota_right:
			mBitmap = ImageUnit.startRotate(dRight, mBitmap, mDisplay);
			dRight += 90;
			break;
		}
	}

	/**
	 * 初始化，裁剪的传入一定的值
	 */
	private void init() {
		mPath = getIntent().getStringExtra("path");
		newPath = getIntent().getStringExtra("newPath");
		// The type extra replaces the field initializer; only values 1 and 2 act on the done
		// button.
		type=getIntent().getIntExtra("type", 0);
		cropWidth=getIntent().getIntExtra("width", cropWidth);
		cropHeight=getIntent().getIntExtra("height", cropHeight);
		try{
			mBitmap = ImageUnit.createBitmap(mPath, mScreenWidth, mScreenHeight);
			// A null bitmap and any exception both show a message and end the activity with
			// RESULT_CANCELED.
			if (mBitmap == null) {
				showText("没有找到图片");
				setResult(RESULT_CANCELED);
				finish();
			} else {
				mDisplay.setImageBitmap(mBitmap);
			}	
		}catch (Exception e) {
			showText("没有找到图片");
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 3:
			if (data != null) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}

	@Override
	public void run() {
		
	}
}
