package com.evrorix.socket;

import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Writes one pending message, then waits until setMsg supplies the next one.
 */
public class ClientSendThread extends Thread {
	private boolean isStart = true;
	private DataOutputStream oos;
	private Socket socket;
	private String msg;
	private byte[] imgs;
	private MessageListener messageListener;
	private MyApplication application;

	public ClientSendThread(Socket socket,MyApplication application) {
		this.application = application;
		this.socket = socket;
		try {
			oos = new DataOutputStream(socket.getOutputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void setMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}
	public void setStart(boolean isStart) {
		this.isStart = isStart;
	}
	/**
	 * Setting the fields before notify lets the woken loop see the new message.
	 */
	public void setMsg(String msg, byte[] imgs) {
		this.msg = msg;
		this.imgs = imgs;
		//唤醒同步监视器
		synchronized (this) {
			this.notify();
		}
	}
	
	public void run() {
		try {
			while (isStart) {
				if (!StringUnit.isEmpty(msg)) {
					if (MyApplication.outLog)
						System.out.println("ClientSendThread 发送 " + msg + " " + Thread.currentThread().getId());
					// Text goes out as gb2312; when image bytes follow, "<$>" closes the frame
					// after them.
					oos.write(msg.getBytes("gb2312"));
					if(imgs!=null){
						oos.write(imgs);
						String end="<$>";
						oos.write(end.getBytes("gb2312"));
					}
					
					oos.flush();
					if (messageListener != null) {
						messageListener.Message("");						
					}else {
						if (MyApplication.outLog)
							System.out.println("ClientSendThread run: messageListener=null!");	
					}
					//等待同步监视器
					synchronized (this) {
						// Waits inside the loop, so msg stays set and is resent only after the
						// next notify.
						this.wait();
					}
				}
			}//end while
			// Reached only after setStart(false) and a final wake-up, which marks the socket login
			// as ended.
			MyApplication.isSucSocketLogin = false;
			oos.close();
			if (socket != null)
				socket.close();
		}catch(InterruptedException e){
			application.setClientStart(false);
			MyApplication.isSucSocketSend = false;
			if (messageListener != null)
				messageListener.Message("消息发送失败！ 请稍候重试");
			e.printStackTrace();
		}catch(IOException e) {
			application.setClientStart(false);
			MyApplication.isSucSocketSend = false;
			if (messageListener != null)
				messageListener.Message("消息发送失败！ 请稍候重试");
		}catch(Exception e) {
			application.setClientStart(false);
			MyApplication.isSucSocketSend = false;
			if (messageListener != null)
				messageListener.Message("消息发送失败！ 请稍候重试");
		}//end catch
	}
}
