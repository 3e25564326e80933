/*
 * Finds the app's storage folders and does the file I/O for images, cache and logs. Folders are
 * looked up again on every call: first the app-specific external folder, then the mounted external
 * storage root, each with an "evrorix" child created on demand. getDirOrInternal falls back to the
 * private cache or files folder, or the JVM temp folder, so cache and log paths always produce a
 * File, while image paths give null without external storage. saveToLocal, the Uri copy and the
 * whole-file read close their streams in finally and report failure by returning null or an empty
 * array.
 */
package com.evrorix.unit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 应用文件都放在外部存储的 evrorix 目录下（路径里总有 "/evrorix/"）：
 * images 拍照/裁剪图片，cache 网络图片缓存，log 文本日志。
 */
public class FileUnit {
	private static final String ROOT = "evrorix";
	private static final String IMAGES = "images";
	private static final String CACHE = "cache";
	private static final String LOG = "log";

	/**
	 * 外部存储上的 evrorix 目录；外部存储不可用时为 null
	 */
	private static File getRootDir(Context context) {
		File ext = null;
		if (context != null) {
			try {
				// getExternalFilesDir returns null when storage is unavailable, and any exception
				// is treated the same way.
				ext = context.getExternalFilesDir(null);
			} catch (Exception e) {
				ext = null;
			}
		}
		if (ext == null) {
			try {
				// The shared storage root is used only when its state is MEDIA_MOUNTED.
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
					ext = Environment.getExternalStorageDirectory();
			} catch (Exception e) {
				ext = null;
			}
		}
		if (ext == null)
			return null;
		File root = new File(ext, ROOT);
		// If the folder is missing and cannot be created, callers get null instead of a path they
		// cannot write to.
		if (!root.isDirectory() && !root.mkdirs())
			return null;
		return root;
	}

	/**
	 * 外部存储上的子目录（会创建）；不可用时为 null
	 */
	private static File getExtDir(Context context, String sub) {
		File root = getRootDir(context);
		if (root == null)
			return null;
		File dir = new File(root, sub);
		if (!dir.isDirectory() && !dir.mkdirs())
			return null;
		return dir;
	}

	/**
	 * 外部存储不可用时退到应用私有目录下的 evrorix/sub
	 */
	private static File getDirOrInternal(Context context, String sub, boolean cache) {
		File dir = getExtDir(context, sub);
		if (dir != null)
			return dir;
		File base = null;
		if (context != null)
			base = cache ? context.getCacheDir() : context.getFilesDir();
		if (base == null)
			base = new File(System.getProperty("java.io.tmpdir"));
		dir = new File(new File(base, ROOT), sub);
		// The result of mkdirs is not checked, so the returned folder may not exist.
		dir.mkdirs();
		return dir;
	}

	/**
	 * 拍照、裁剪用的图片文件 evrorix/images/name；存储卡不可用时返回 null
	 */
	public static File getImgFilePath(Context context, String name) {
		// Unlike getImgNetPath there is no internal fallback here, so callers must handle null.
		File dir = getExtDir(context, IMAGES);
		if (dir == null)
			return null;
		return new File(dir, name);
	}

	/**
	 * 网络图片的缓存文件 evrorix/cache/name，不会为 null（目录已创建，文件不一定存在）
	 */
	public static File getImgNetPath(Context context, String name) {
		return new File(getDirOrInternal(context, CACHE, true), name);
	}

	/**
	 * 文本文件 evrorix/log/name（没有扩展名时加 .txt），目录已创建
	 */
	public static File getTxtFilePath(Context context, String name) {
		if (StringUnit.isEmpty(name))
			name = "log";
		// ".txt" is added only when the name has no dot: "log_x" becomes "log_x.txt", while
		// "a.log" is kept.
		if (name.indexOf('.') == -1)
			name = name + ".txt";
		return new File(getDirOrInternal(context, LOG, false), name);
	}

	/**
	 * 把图片压缩写到文件（.png 存 PNG，其它存 JPEG），返回该文件；失败返回 null
	 */
	public static File saveToLocal(Bitmap bitmap, File file) {
		if (bitmap == null || file == null || bitmap.isRecycled())
			return null;
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory())
			parent.mkdirs();
		// The check ignores case, so "A.PNG" is saved as PNG. Any other name, including one with
		// no extension, is saved as JPEG.
		Bitmap.CompressFormat format = file.getName().toLowerCase(Locale.US).endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The quality value 90 affects JPEG only, because PNG is lossless.
			if (!bitmap.compress(format, 90, out))
				return null;
			out.flush();
			return file;
		} catch (Exception e) {
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 相册返回的 Uri 对应的文件路径：先查 MediaStore 的 _data 列；
	 * 查不到（新系统的文档 Uri）时把内容复制到 evrorix/images 下再返回该路径；失败返回 null
	 */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		if (context == null || uri == null)
			return null;
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
			return uri.getPath();
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			// Document and other providers may lack the _data column or refuse the query. Both
			// cases end up in the copy below.
			cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					String path = cursor.getString(index);
					// A path is returned only if it can be read, because stored paths may point to
					// files the app cannot open.
					if (!StringUnit.isEmpty(path) && new File(path).canRead())
						return path;
				}
			}
		} catch (Exception e) {
			// 没有 _data 列，下面复制内容
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// The copy goes to a new "pick_" file under images, so it needs external storage and
		// returns null without it.
		File target = getImgFilePath(context, "pick_" + StringUnit.getTempFileName());
		if (target == null)
			return null;
		InputStream in = null;
		OutputStream out = null;
		try {
			in = resolver.openInputStream(uri);
			if (in == null)
				return null;
			out = new FileOutputStream(target);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return target.getPath();
		} catch (Exception e) {
			// A partly written copy is deleted so no truncated image is left behind.
			target.delete();
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * file:// 形式的 Uri 直接给出路径，其它 Uri 返回 null
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if (uri == null)
			return null;
		String scheme = uri.getScheme();
		// A null scheme with an absolute path covers a plain path string that was parsed as a Uri.
		if (ContentResolver.SCHEME_FILE.equals(scheme) || (scheme == null && uri.getPath() != null && uri.getPath().startsWith("/")))
			return uri.getPath();
		return null;
	}

	/**
	 * 读出整个文件；文件不存在或读取失败时返回空数组
	 */
	public static byte[] SetFileToByte(File file) {
		if (file == null || !file.isFile())
			return new byte[0];
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// The buffer starts at the file length, with a minimum of 32, so usually no growth is
			// needed.
			ByteArrayOutputStream bos = new ByteArrayOutputStream((int) Math.max(32, file.length()));
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} catch (IOException e) {
			return new byte[0];
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 目录下所有文件的总字节数
	 */
	static long sizeOf(File f) {
		// This recurses through subfolders and treats a missing or null file as 0 bytes.
		if (f == null || !f.exists())
			return 0;
		if (f.isFile())
			return f.length();
		long total = 0;
		File[] list = f.listFiles();
		if (list != null) {
			for (File c : list)
				total += sizeOf(c);
		}
		return total;
	}

	/**
	 * 删除目录里的全部内容（目录本身保留）
	 */
	static void clearDir(File dir) {
		if (dir == null || !dir.isDirectory())
			return;
		File[] list = dir.listFiles();
		if (list == null)
			return;
		// Subfolders are emptied first because File.delete fails on a folder that is not empty.
		for (File c : list) {
			if (c.isDirectory())
				clearDir(c);
			c.delete();
		}
	}

	/**
	 * 图片缓存目录（外部的 images、cache 及私有目录下的 cache）
	 */
	static File[] getImageDirs(Context context) {
		// The private cache folder is listed too, so files cached by the internal fallback are
		// counted and cleared. Entries may be null, and both sizeOf and clearDir accept null.
		File internal = context == null ? null : new File(new File(context.getCacheDir(), ROOT), CACHE);
		return new File[] { getExtDir(context, IMAGES), getExtDir(context, CACHE), internal };
	}
}
