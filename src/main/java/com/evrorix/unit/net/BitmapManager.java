/*
 * Shows a remote image in an ImageView, using a locally saved copy when one exists and otherwise
 * showing the default bitmap while the image is fetched on a shared pool of five threads. The
 * cache path is always FileUnit.getImgNetPath of StringUnit.changeImgName of the URL, both when
 * loading and when saving, so a saved result is found by the next load of the same URL. loadCorPic
 * and loadCutPic pass what they show through ImageUnit.createBitmap, while loadPic shows the
 * bitmap as decoded. A Handler created on the calling thread receives each fetched bitmap, shows
 * it and saves it.
 */
package com.evrorix.unit.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.evrorix.unit.FileUnit;
import com.evrorix.unit.ImageUnit;
import com.evrorix.unit.StringUnit;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * 异步加载图片
 */
public class BitmapManager{
	/**
	 * 默认显示的图片
	 */
	private Bitmap defaultBmp;
	/**
	 * Shared by every load call and every Handler, and overwritten by each of them, so it only
	 * holds the most recently computed path.
	 */
	private File file;
	/**
	 * 线程池
	 */
	private static ExecutorService pool=Executors.newFixedThreadPool(5);

	/**
	 * Both sizes stay 0 unless the three-argument constructor is used; they are passed unchanged
	 * to UrlUitl.returnBitMap.
	 */
	private int mScreenWidth=0;
	private int mScreenHeight=0;

	public BitmapManager(){
		
	}
	public BitmapManager(Bitmap def){
		this.defaultBmp=def;
	}
	public BitmapManager(Bitmap def,int mScreenWidth,int mScreenHeight){
		this.defaultBmp=def;
		this.mScreenHeight=mScreenHeight;
		this.mScreenWidth=mScreenWidth;
	}
	/**
	 * 设置头像样式图
	 * 
	 * @param bmp
	 */
	public void setDefaultBmp(Bitmap bmp){
		this.defaultBmp=bmp;
	}
	/**
	 * 加载头像类型图片
	 * 
	 * @param context
	 * @param url
	 * @param imageView
	 */
	public void loadCorPic(Context context,String url,ImageView imageView){
		file=FileUnit.getImgNetPath(context,StringUnit.changeImgName(url));
		if(file.exists()){
			Bitmap bmp=BitmapFactory.decodeFile(file.getPath());
			imageView.setImageBitmap(ImageUnit.createBitmap(bmp));
		}else{
			imageView.setImageBitmap(ImageUnit.createBitmap(defaultBmp));
			downloadCorPic(context,url,imageView);
		}
	}
	/**
	 * 加载图片类型图片
	 * 
	 * @param context
	 * @param url
	 * @param imageView
	 */
	public void loadPic(Context context,String url,ImageView imageView){
		file=FileUnit.getImgNetPath(context,StringUnit.changeImgName(url));
		if(file.exists()){
			Bitmap bmp=BitmapFactory.decodeFile(file.getPath());
			imageView.setImageBitmap(bmp);
		}else{
			imageView.setImageBitmap(defaultBmp);
			downloadPic(context,url,imageView);
		}
	}
	/**
	 * 加载截取类型图片
	 * 
	 * @param context
	 * @param url
	 * @param imageView
	 */
	public void loadCutPic(Context context,String url,ImageView imageView,int width,int height){
		// A null or empty URL returns without touching the view, so it keeps whatever image it
		// already had.
		if(StringUnit.isNullOrEmpty(url)){
			return;
		}
		file=null;
		// For a comma-separated value only the first entry is used, e.g. "a.jpg,b.jpg" becomes
		// "a.jpg".
		if(url.indexOf(",")!=-1){
			String[] picHead=url.split(",");
			url=picHead[0];
		}
		// A URL containing "/evrorix/" is first tried as a local file path; if that file is
		// missing, the cache path is used instead.
		if(url.contains("/evrorix/")){
			try{
				file=new File(url);
			}catch(Exception e){

			}
		}
		if(file==null||!file.exists()){
			file=FileUnit.getImgNetPath(context,StringUnit.changeImgName(url));
		}
		if(file.exists()){
			Bitmap bmp=BitmapFactory.decodeFile(file.getPath());
			imageView.setImageBitmap(ImageUnit.createBitmap(bmp));
		}else{
			// The placeholder is shown as is here, unlike the loaded image, which goes through
			// ImageUnit.createBitmap.
			imageView.setImageBitmap(defaultBmp);
			downloadCutPic(context,url,imageView,width,height);
		}
	}
	/**
	 * 线程加载网络图片
	 * 
	 * @param context
	 * @param key
	 * @param imageView
	 */
	public void downloadPic(final Context context,final String key,final ImageView imageView){
		// The no-argument Handler binds to the calling thread's Looper, so this must be called
		// from a thread that has one, and handleMessage runs back on that thread.
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				// A null result leaves the placeholder in place and saves nothing, so the next
				// load tries the fetch again.
				if(msg.obj!=null){
					imageView.setImageBitmap((Bitmap)msg.obj);
					file=FileUnit.getImgNetPath(context,StringUnit.changeImgName(key));
					FileUnit.saveToLocal((Bitmap)msg.obj,file);
				}
			}
		};
		pool.execute(new Runnable(){
			@Override
			public void run(){
				Message message=Message.obtain();
				message.obj=UrlUitl.returnBitMap(key,mScreenWidth,mScreenHeight);
				handler.sendMessage(message);
			}
		});
	}
	/**
	 * 线程加载网络图片
	 * 
	 * @param context
	 * @param key
	 * @param imageView
	 */
	public void downloadCutPic(final Context context,final String key,final ImageView imageView,final int width,final int height){
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				if(msg.obj!=null){
					Bitmap bmp=(Bitmap)msg.obj;
					imageView.setImageBitmap(ImageUnit.createBitmap(bmp));
					file=FileUnit.getImgNetPath(context,StringUnit.changeImgName(key));
					FileUnit.saveToLocal(bmp,file);
				}
			}
		};
		pool.execute(new Runnable(){
			@Override
			public void run(){
				Bitmap bitmap=UrlUitl.returnBitMap(key,mScreenWidth,mScreenHeight);
				if(bitmap!=null){
					// The image is scaled to the requested width and height before posting, so the
					// cache file holds the scaled size.
					bitmap=Bitmap.createScaledBitmap(bitmap,width,height,true);
				}
				Message message=Message.obtain();
				message.obj=bitmap;
				handler.sendMessage(message);
			}
		});
	}
	/**
	 * 线程加载网络头像图片
	 * 
	 * @param context
	 * @param key
	 * @param imageView
	 */
	public void downloadCorPic(final Context context,final String key,final ImageView imageView){
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				if(msg.obj!=null){
					imageView.setImageBitmap(ImageUnit.createBitmap((Bitmap)msg.obj));
					file=FileUnit.getImgNetPath(context,StringUnit.changeImgName(key));
					FileUnit.saveToLocal((Bitmap)msg.obj,file);
				}
			}
		};
		pool.execute(new Runnable(){
			@Override
			public void run(){
				Message message=Message.obtain();
				message.obj=UrlUitl.returnBitMap(key,mScreenWidth,mScreenHeight);
				handler.sendMessage(message);
			}
		});
	}
}
