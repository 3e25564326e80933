/*
 * Logs the current thread id in onCreate, in run on a thread started there, and in handleMessage
 * after run posts message 1, showing that the Handler returns work to the thread that created it.
 * All output depends on MyApplication.outLog.
 */
package com.evrorix.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.evrorix.unit.MyApplication;

public class _test extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(MyApplication.outLog){
			System.out.println("ATest Main--->getId:"+Thread.currentThread().getId());
		}
		
		// Passing the activity as the Runnable makes run execute on this new thread.
		Thread thread = new Thread(this);
		thread.start();
	}
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void run() {
		if(MyApplication.outLog){
			System.out.println("ATest run--->getId:"+Thread.currentThread().getId());
		}
		handler.sendEmptyMessage(1);
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(MyApplication.outLog){
				System.out.println("ATest Handler--->getId:"+Thread.currentThread().getId());
			}
		}
	};
}
