/*
 * Image helpers for the screens: rounded copies for display, subsampled decoding of local files,
 * quarter turns, cropping, and starting the camera or gallery. The crop, camera and gallery
 * helpers call startActivityForResult with fixed request codes, so callers must handle the result
 * in onActivityResult. If no crop activity can be started, PictureCrop crops in-process and
 * finishes the activity with RESULT_OK.
 */
package com.evrorix.unit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

/**
 * 图片处理：圆角显示、按屏幕采样解码、旋转、裁剪、拍照和选图。
 * 请求码：拍照 1，选图 2，裁剪 3。
 */
public class ImageUnit {
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	private static final int REQUEST_CROP = 3;

	/**
	 * 显示用的圆角图（圆角半径为短边的 1/8）；null 进 null 出
	 */
	public static Bitmap createBitmap(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled())
			return null;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w <= 0 || h <= 0)
			return bitmap;
		try {
			Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			Rect rect = new Rect(0, 0, w, h);
			// For a 200x100 image the radius is 12.5.
			float radius = Math.min(w, h) / 8f;
			canvas.drawARGB(0, 0, 0, 0);
			canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
			// SRC_IN keeps the source pixels only where the rounded rectangle was drawn, so the
			// corners stay transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
			return output;
		} catch (OutOfMemoryError e) {
			// When memory runs out, the original square-cornered bitmap is returned instead of
			// null.
			return bitmap;
		}
	}

	/**
	 * 按 maxW x maxH 采样解码本地图片（为 0 时不缩小）；失败返回 null
	 */
	public static Bitmap createBitmap(String path, int maxW, int maxH) {
		if (StringUnit.isEmpty(path) || !new File(path).isFile())
			return null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the width and height, without allocating pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, maxW, maxH);
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 2 的幂的采样率，使解码后的宽高不小于 maxW x maxH 的一半以上
	 */
	public static int sampleSize(int width, int height, int maxW, int maxH) {
		int sample = 1;
		if (width <= 0 || height <= 0 || maxW <= 0 || maxH <= 0)
			return sample;
		// For a 4000x3000 image with a 1000x1000 limit, sample 2 passes (2000 and 1500), and
		// sample 4 fails because 750 < 1000. The result is 2, which decodes to 2000x1500.
		while (width / (sample * 2) >= maxW && height / (sample * 2) >= maxH) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * 把图片转四分之一圈（degree 小于 0 向左，否则向右），显示到 view 并返回新图；
	 * bitmap 为 null 时返回 null
	 */
	public static Bitmap startRotate(int degree, Bitmap bitmap, ImageView view) {
		if (bitmap == null || bitmap.isRecycled())
			return bitmap;
		Matrix matrix = new Matrix();
		// Only the sign of degree is used: any negative value turns -90 and anything else turns
		// 90.
		matrix.postRotate(degree < 0 ? -90 : 90);
		Bitmap rotated;
		try {
			rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			return bitmap;
		}
		if (view != null)
			view.setImageBitmap(rotated);
		return rotated;
	}

	/**
	 * 调系统裁剪（请求码 3），结果写到 out。没有裁剪程序时在本进程里按比例居中裁剪、
	 * 缩放到 outX x outY 写到 out，然后以 RESULT_OK 结束 activity（与裁剪成功后调用方的处理相同）
	 */
	public static void PictureCrop(Uri src, Uri out, Activity activity, int aspectX, int aspectY, int outX, int outY) {
		if (activity == null || src == null || out == null)
			return;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(src, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outX);
		intent.putExtra("outputY", outY);
		intent.putExtra("scale", true);
		// With return-data false the cropper writes to EXTRA_OUTPUT and does not put the bitmap in
		// the result Intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			try {
				activity.startActivityForResult(intent, REQUEST_CROP);
				return;
			} catch (ActivityNotFoundException e) {
				// 下面本地裁剪
			} catch (SecurityException e) {
				// 下面本地裁剪
			}
		}
		File outFile = cropLocal(src.getPath(), out.getPath(), aspectX, aspectY, outX, outY);
		if (outFile == null) {
			Toast.makeText(activity, "图片裁剪失败", Toast.LENGTH_SHORT).show();
			return;
		}
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	/**
	 * 居中裁出 aspectX:aspectY 的区域并缩放到 outX x outY（为 0 时不缩放）
	 */
	private static File cropLocal(String srcPath, String outPath, int aspectX, int aspectY, int outX, int outY) {
		if (StringUnit.isEmpty(srcPath) || StringUnit.isEmpty(outPath))
			return null;
		// The decode is limited to roughly twice the output size. With an output size of 0 the
		// limit is 0, which decodes at full size.
		Bitmap src = createBitmap(srcPath, outX * 2, outY * 2);
		if (src == null)
			return null;
		int w = src.getWidth();
		int h = src.getHeight();
		int cw = w;
		int ch = h;
		if (aspectX > 0 && aspectY > 0) {
			// The comparison uses long so the cross products cannot overflow. For 1200x800 at 1:1,
			// cw becomes 800 and the crop starts at x=200.
			if ((long) w * aspectY > (long) h * aspectX)
				cw = h * aspectX / aspectY;
			else
				ch = w * aspectY / aspectX;
		}
		try {
			// Math.max guards against a zero-sized crop when the integer division rounds down to
			// 0.
			Bitmap cut = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
			if (outX > 0 && outY > 0)
				cut = Bitmap.createScaledBitmap(cut, outX, outY, true);
			return FileUnit.saveToLocal(cut, new File(outPath));
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * 拍照，照片写到 out（请求码 1）
	 */
	public static void takePicture(Activity activity, Uri out) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		try {
			activity.startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有找到相机", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 从相册选一张图片（请求码 2）
	 */
	public static void selectImg(Activity activity) {
		Intent intent = new Intent();
		intent.setType("image/*");
		// On 4.4 and later the picker returns document Uris, which FileUnit.getAbsoluteImagePath
		// handles by copying them.
		if (MyApplication.isMaxKitKat) {
			intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
		} else {
			intent.setAction(Intent.ACTION_GET_CONTENT);
		}
		try {
			activity.startActivityForResult(intent, REQUEST_GALLERY);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有找到相册", Toast.LENGTH_SHORT).show();
		}
	}
}
