package com.evrorix.socket;

import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.LinkedList;

/**
 * Writes the queued messages in order, waiting while none is queued.
 */
public class ClientSendThread extends Thread {
	private boolean isStart = true;
	private DataOutputStream oos;
	private Socket socket;
	private String msg;
	private byte[] imgs;
	private MessageListener messageListener;
	/** 待发消息：{msg, imgs, 当时的 listener} */
	private final LinkedList<Object[]> queue = new LinkedList<Object[]>();
	private MessageListener current;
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
	 * Queues the message with the listener set now; messages go out in order, none is overwritten.
	 */
	public void setMsg(String msg, byte[] imgs) {
		//唤醒同步监视器
		synchronized (this) {
			queue.add(new Object[] { msg, imgs, messageListener });
			this.notify();
		}
	}
	
	public void run() {
		try {
			while (isStart) {
				//等待同步监视器
				synchronized (this) {
					while (isStart && queue.isEmpty())
						this.wait();
					if (!isStart)
						break;
					Object[] next = queue.removeFirst();
					msg = (String) next[0];
					imgs = (byte[]) next[1];
					current = (MessageListener) next[2];
				}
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
					if (current != null) {
						current.Message("");						
					}else {
						if (MyApplication.outLog)
							System.out.println("ClientSendThread run: messageListener=null!");	
					}
				}
			}//end while
			// Reached only after setStart(false) and a wake-up, which marks the socket login as
			// ended.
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
			if (current != null)
				current.Message("消息发送失败！ 请稍候重试");
		}catch(Exception e) {
			application.setClientStart(false);
			MyApplication.isSucSocketSend = false;
			if (current != null)
				current.Message("消息发送失败！ 请稍候重试");
		}//end catch
	}
}
