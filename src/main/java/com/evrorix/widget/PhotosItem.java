/*
 * Shows one album photo with an "index/size" label and a progress bar. setData and reload show the
 * spinner and start a PhotoThread. The thread reads the picture from a local path or cache file,
 * or downloads it at the view's w and h and saves it to the cache. It posts the Bitmap to the
 * handler, which hides the spinner and shows the picture, or the failure image when none arrived.
 * recycle() clears the image and frees the Bitmap the handler last stored.
 */
package com.evrorix.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrorix.photoview.PhotoViewAttacher;
import com.evrorix.ui.R;
import com.evrorix.unit.FileUnit;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.UrlUitl;

import java.io.File;

/***
 * 相册中的单张图片视图
 * 
 */
public class PhotosItem extends FrameLayout {

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds this view, so
	 * handleMessage runs there and can touch the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 显示数据，取图片
			progressBar.setVisibility(View.GONE);
			// 获得图片
			if (msg.what == 1 && msg.obj != null) {// 加载成功
				bitmap = (Bitmap) msg.obj;
				imageView.setImageBitmap(bitmap);
				// A new PhotoViewAttacher is attached to the image view on every load, including
				// the failure case.
				new PhotoViewAttacher(imageView);

			} else {
				// The failure image is decoded into the field too, so recycle() frees it like a
				// loaded photo.
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.image_load_failed);
				imageView.setImageResource(R.drawable.image_load_failed);
				new PhotoViewAttacher(imageView);
			}
		}
	};
	private ImageView imageView;
	private TextView textView;
	private ProgressBar progressBar;
	/**
	 * Requested image size for downloads; both stay 0 when the view comes from the XML
	 * constructor.
	 */
	private int w, h;
	private Bitmap bitmap;

	public PhotosItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews();
	}

	public PhotosItem(Context context, int w, int h) {
		super(context);
		this.w = w;
		this.h = h;
		setupViews();
	}

	private void setupViews() {
		// Clears any earlier children so only one inflated photos_item layout stays attached.
		removeAllViews();
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.photos_item, null);
		imageView = (ImageView) view.findViewById(R.id.photos_item_img);
		textView = (TextView) view.findViewById(R.id.photos_item_txt);
		progressBar = (ProgressBar) view.findViewById(R.id.photos_item_progress);
		addView(view);
	}

	// 设置图片
	public void setData(Activity activity, String url, int index, int size) {
		progressBar.setVisibility(View.VISIBLE);

		// The label shows the numbers as given, e.g. index 3 and size 10 give "3/10".
		textView.setText(index + "/" + size);
		// Every call starts a new thread with the view's current w and h.
		new PhotoThread(activity, url, w, h).start();
	}

	// 回收
	public void recycle() {
		imageView.setImageBitmap(null);
		// The isRecycled check keeps the same Bitmap from being recycled twice, and nulling the
		// field stops later use.
		if (null != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
			System.gc();

		}
	}

	/**
	 * Behaves exactly like setData.
	 */
	public void reload(Activity activity, String url, int index, int size) {
		progressBar.setVisibility(View.VISIBLE);

		textView.setText(index + "/" + size);
		new PhotoThread(activity, url, w, h).start();
	}

	// 联网线程
	class PhotoThread extends Thread {
		String url;
		int w, h;
		Activity activity;

		PhotoThread(Activity activity, String url, int w, int h) {
			this.url = url;
			this.w = w;
			this.h = h;
			this.activity = activity;
		}

		@Override
		public void run() {
			Message msg = new Message();
			File file = null;
			// Kept here until the handler takes it, so recycle() never frees a picture still on its way.
			Bitmap bitmap = null;

			// 判断url是否存在
			if (!StringUnit.isEmpty(url)) {
				// 判断是否为本地路径
				if (url.contains("/evrorix/")) {
					// 新建文件，查看是否存在
					try {
						file = new File(url);
					} catch (Exception e) {
						file = null;
					}
				}
				// If there is no such local file, it falls back to the cache file named from
				// changeImgName(url).
				if (null == file || !file.exists()) {
					file = FileUnit.getImgNetPath(activity,
							StringUnit.changeImgName(url));
				}

				// 判断是否存在
				if (file.exists()) {
					// A cached or local file is decoded directly; otherwise the download is saved
					// under the same cache path, so the next load takes this branch.
					bitmap = BitmapFactory.decodeFile(file.getPath());
				} else {
					// 获得内容
					bitmap = UrlUitl.returnBitMap(url, w, h);

					// 保存至本地
					if (null != bitmap) {
						file = FileUnit.getImgNetPath(activity,
								StringUnit.changeImgName(url));
						// 存到本地
						FileUnit.saveToLocal(bitmap, file);

					}
				}
			}
			// Sent even when url is empty, in which case bitmap is null and the failure image shows.
			msg.what = 1;
			msg.obj = bitmap;
			// The message reaches handleMessage on the handler's thread, not on this worker
			// thread.
			handler.sendMessage(msg);
		}
	}
}
