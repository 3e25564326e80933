/*
 * Installs a single process-wide handler for uncaught exceptions that writes a crash report, tries
 * to upload it and then ends the process. init stores the Context and replaces the thread default
 * handler with this instance. On a crash, getErrorInfo builds the text and saveCrashInfoToFile
 * appends it to the "error" file. If that file exists, a Looper thread shows a Toast and starts
 * the upload thread. Both the upload thread and uncaughtException, after a two-second pause, kill
 * the process, and whichever comes first ends it.
 */
package com.evrorix.unit.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.evrorix.bean.DataInfo;
import com.evrorix.unit.DateUnit;
import com.evrorix.unit.FileUnit;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;

/**
 * 当应用程序遇到无法捕捉的异常后会杀死当前进程
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler{
	public static final String TAG="CrashHandler";

	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	// CrashHandler实例
	private static CrashHandler INSTANCE=new CrashHandler();
	// 程序的Context对象
	private Context mContext;
	private File file;
	private boolean fileIsSend=false;

	/** 私有构造函数 */
	private CrashHandler(){

	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance(){
		// The instance is created eagerly, so every call returns the same handler.
		return INSTANCE;
	}

	/**
	 * 初始化
	 */
	public void init(Context context){
		// init must run before any crash, because building the report and showing the Toast both
		// use mContext.
		mContext=context;
		mDefaultHandler=Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	public void uncaughtException(Thread thread,Throwable ex){
		// kill is fixed at true, so every uncaught exception ends in the pause and process kill
		// below.
		boolean kill=true;
		fileIsSend=false;
		System.out.println("程序异常，自动退出 ");
		Log.e(TAG,"程序异常，自动退出 原因 : ",ex);
		handleException(ex);
		if(kill){
			Log.d(TAG,"killProcess-uncaughtException-init");
			try{
				// The pause leaves the Toast and upload threads about two seconds to run before
				// this thread kills the process.
				Thread.sleep(2000);
			}catch(InterruptedException e){
				Log.e(TAG,"error : ",e);
			}
			Log.d(TAG,"killProcess-uncaughtException-start");
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}

	}

	/**
	 * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex){
		boolean canExit=false;
		String msg=getErrorInfo(ex);
		saveCrashInfoToFile(msg);
		if(file!=null&&file.exists()){
			new Thread(){
				@Override
				public void run(){
					// Toast needs a Looper on the thread that shows it; loop() then keeps this
					// thread running until the process is killed.
					Looper.prepare();
					Toast.makeText(mContext,"很抱歉！系统出现错误，已报告管理员，程序即将退出。",Toast.LENGTH_LONG).show();
					postReport();
					Looper.loop();
				}
			}.start();
			canExit=true;
		}
		return canExit;
	}

	/**
	 * 上传到服务器
	 * 
	 */
	public void postReport(){
		new Thread(new Runnable(){
			@Override
			public void run(){
				// 发送错误报告到服务器
				DataInfo data=RequestUrl.upLogFileLocalhost(mContext,file,false);
				Log.d(TAG,"SendErrorFile : "+data.getMessage());
				// State 1 is the only case in which the file is deleted; otherwise it stays, and
				// the next crash appends to it.
				if(data.getState()==1){
					System.out.println("删除已发送的报告");
					file.delete();
					Log.d(TAG,"ErrorFileDeleteOver");
				}
				fileIsSend=true;
				Log.d(TAG,"killProcess");
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		}).start();

	}

	/**
	 * 保存错误信息到文件中
	 * 
	 * @param msg
	 */
	private void saveCrashInfoToFile(String msg){
		String fileName="error";
		file=FileUnit.getTxtFilePath(mContext,fileName);
		try{
			// Append mode keeps earlier unsent reports in the same file. An IOException is only
			// printed, so handleException still checks whether the file exists.
			FileWriter fw=new FileWriter(file,true);
			fw.write(msg);
			fw.flush();
			fw.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * 收集错误信息
	 * 
	 * @param ex
	 * @return 错误包括:1.手机相关硬件信息;2.错误的调用信息
	 */
	private String getErrorInfo(Throwable ex){
		Writer writer=new StringWriter();
		PrintWriter pw=new PrintWriter(writer);
		ex.printStackTrace(pw);
		pw.close();
		String error=writer.toString();
		String versionCode="";
		String versionName="";
		try{
			// 用来管理手机的APK
			PackageManager pm=mContext.getPackageManager();
			PackageInfo pi=pm.getPackageInfo(mContext.getPackageName(),0);
			versionCode="versionCode "+pi.versionCode;
			versionName="versionName "+pi.versionName;
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		// 记录APK版本信息
		StringBuffer sb=new StringBuffer();
		sb.append("*******************************").append("\n");
		sb.append("---------------------------").append(mContext.getPackageName()).append("\n");
		sb.append("---------------------------").append(versionName).append("\n");
		sb.append("---------------------------").append(versionCode).append("\n");
		sb.append("---------------------------").append(DateUnit.getCurrtentTime(DateUnit.FULLFORMAT)).append("\n");
		sb.append(error).append("\n");
		try{
			// 通过反射获取Build所有字段
			Field[] fields=Build.class.getDeclaredFields();
			sb.append("---------------------------硬件信息").append("\n");
			for(Field f : fields){
				f.setAccessible(true);
				String name=f.getName();
				// Fields are read with a null receiver, which works for static fields. A
				// non-static field or a null value throws, and because the catch is outside the
				// loop, all fields after it are skipped.
				String value=f.get(null).toString();
				sb.append(name+"\t\t= "+value).append("\n");
				Log.d(TAG,name+" : "+value);
			}
		}catch(Exception e){
			Log.e(TAG,"异常时获取手机的硬件信息失败",e);
		}
		return sb.toString();
	}
}
