package com.evrorix.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.evrorix.photoview.PhotoViewAttacher;
import com.evrorix.ui.R;
import com.evrorix.unit.FileUnit;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.UrlUitl;

import java.io.File;

/**
 * 全屏看图（Activity）：extra "filePath" 为本地图片路径，或 extra "img_url" 为网络图片地址。
 * 图片按屏幕大小采样后显示，可缩放拖动；单击关闭。
 */
public class ImageLocalDialog extends Activity implements View.OnClickListener {

	private ViewSwitcher viewSwitcher;// 0 = 加载中，1 = 图片
	private ImageView imageView;
	private Bitmap bitmap;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bitmap bmp = (Bitmap) msg.obj;
			if (isFinishing()) {
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
				return;
			}
			showImage(bmp);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Transparent);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_zoom_dialog);

		viewSwitcher = (ViewSwitcher) findViewById(R.id.imagezoomdialog_view_switcher);
		imageView = (ImageView) findViewById(R.id.imagezoomdialog_image);
		// 加载中或图片上单击都关闭
		viewSwitcher.setOnClickListener(this);
		imageView.setOnClickListener(this);
		viewSwitcher.setDisplayedChild(0);

		final String filePath = getIntent().getStringExtra("filePath");
		final String imgUrl = getIntent().getStringExtra("img_url");
		DisplayMetrics dm = getResources().getDisplayMetrics();
		final int w = dm.widthPixels;
		final int h = dm.heightPixels;

		new Thread() {
			@Override
			public void run() {
				Bitmap bmp = null;
				try {
					if (!StringUnit.isEmpty(filePath)) {
						bmp = decodeSampled(filePath, w, h);
					} else if (!StringUnit.isEmpty(imgUrl)) {
						bmp = loadUrl(imgUrl, w, h);
					}
				} catch (OutOfMemoryError e) {
					bmp = null;
				} catch (Exception e) {
					bmp = null;
				}
				handler.obtainMessage(1, bmp).sendToTarget();
			}
		}.start();
	}

	// 显示图片；失败时显示失败图并提示
	private void showImage(Bitmap bmp) {
		bitmap = bmp;
		if (bmp != null) {
			imageView.setImageBitmap(bmp);
		} else {
			imageView.setImageResource(R.drawable.image_load_failed);
			Toast.makeText(this, R.string.msg_load_image_fail, Toast.LENGTH_SHORT).show();
		}
		viewSwitcher.setDisplayedChild(1);
		new PhotoViewAttacher(imageView);
	}

	// 网络图片：先找本地缓存，没有再下载并存入缓存
	private Bitmap loadUrl(String url, int w, int h) {
		File file = FileUnit.getImgNetPath(this, StringUnit.changeImgName(url));
		if (file != null && file.exists()) {
			Bitmap bmp = decodeSampled(file.getPath(), w, h);
			if (bmp != null) {
				return bmp;
			}
		}
		Bitmap bmp = UrlUitl.returnBitMap(url, w, h);
		if (bmp != null && file != null) {
			FileUnit.saveToLocal(bmp, file);
		}
		return bmp;
	}

	/** 按目标大小采样解码本地图片，失败返回 null */
	private static Bitmap decodeSampled(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= w || opts.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		imageView.setImageDrawable(null);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}
}
