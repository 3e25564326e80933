package com.evrorix.socket;

import com.evrorix.bean.ChatMessage;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Reads the socket stream, decodes the bytes read as GBK, parses chat frames and hands them
 * to the listener in batches.
 */
public class ClientAcceptThread extends Thread{
	private boolean isStart = true;
	private DataInputStream ois; // 接收在服务端线程传来的对象
	private Socket socket;
	private MessageAcceptListener messageListener;
	private Client client;
	private ArrayList<ChatMessage> arrayList = new ArrayList<ChatMessage>();
	private boolean isHandler = true;//上次的接收的数据是否处理完成
	private String rest = "";//最后一个 <$> 之后还没收完的字节（每字节一个 ISO-8859-1 字符）
	private MyApplication application;
	
	public ClientAcceptThread(Socket socket,MyApplication application){
		this.application = application;
		this.socket = socket;
		try {
			ois = new DataInputStream(socket.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void setMessageListener(MessageAcceptListener messageListener) {
		this.messageListener = messageListener;
	}
	public void setClient(Client client) {
		this.client = client;
	}
	public void setStart(boolean isStart){
		this.isStart = isStart;
	}
	@Override
	public void run() {
		try{
			while(isStart) {
				if (ois == null) {
					try {
						ois = new DataInputStream(socket.getInputStream());
					}catch (IOException e) {
					}
				}
				if (ois != null) {
					// Blocks until data arrives; reads what has come. End of stream means the server
					// closed. A frame split across reads waits in rest for its "<$>", kept as bytes
					// so a GBK character split with it is decoded whole.
					byte b[] = new byte[8192];
					int n = ois.read(b);
					if (n < 0)
						throw new IOException("closed");
					rest += new String(b, 0, n, "ISO-8859-1");
					int end = rest.lastIndexOf("<$>") + 3;
					if (end < 3)
						continue;
					String content=new String(rest.substring(0, end).getBytes("ISO-8859-1"),"GBK");
					rest = rest.substring(end);
					getMessage(content);
				}
			}
			ois.close();
			if (socket != null) {
				socket.close();			
			}
		}catch(IOException e) {
			// Any read failure marks the client stopped and signals the listener with null.
			application.setClientStart(false);
			if (messageListener != null) {
				messageListener.Message(null);	
			}
		}catch(Exception e) {
			application.setClientStart(false);
			if (messageListener != null) {
				messageListener.Message(null);	
			}
		}//end catch
	}
	
	private void getMessage(String content){
		// Input shorter than six characters is dropped.
		if(content.length()<6) return;
		// The batch is cleared only after the previous one reached a listener; otherwise new
		// messages are appended to it.
		if(isHandler){//说明上次的数据已经处理完成
			arrayList.clear();
			if (MyApplication.outLog)
				System.out.println("ClientAcceptThread--->清空数据！");	
		}else{
			if (MyApplication.outLog)
				System.out.println("ClientAcceptThread--->上一次的数据还未处理完成！");	
		}
		isHandler=false;
		String result [] = StringUnit.getChatMsg(content);
		for(int i=0;i<result.length;i++){
			String []s= result[i].split("\\|");
			// Only frames with exactly 9 "|" fields and a "from-to-key" field with 3 parts are
			// kept.
			if(s.length!=9)continue;
			if (MyApplication.outLog)
				System.out.println("ClientAcceptThread--->接收到有用信息："+ result[i]);
			String fromtos[] = s[2].split("\\-");
			if(fromtos.length!=3)continue;			
			ChatMessage message = new ChatMessage();
			message.setMsgType(StringUnit.toInt(s[0]));
			message.setFrom(fromtos[0]);
			message.setTo(fromtos[1]);
			message.setKey(fromtos[2]);
			message.setFormat(StringUnit.toInt(s[4]));
			message.setDeviceType(StringUnit.toInt(s[6]));
			message.setContent(s[8]);
			message.setFromWhere(1);
			arrayList.add(message);
			try{
				//返回消息接受对方提示
				String fackMsg = "<^>2|TO:|"+fromtos[1]+"-0-0|FORMAT:|0|DEVICE|3|BODY:|"+fromtos[2]+"<$>";
				ClientSendThread out = client.getClientOutputThread();
				if (out != null){
					out.setMessageListener(new MessageListener() {
						@Override
						public void Message(String msg) {
							
						}					
					});		
					out.setMsg(fackMsg, null);
				}
			}catch(Exception e){
				
			}
		}
		if (messageListener != null) {
			messageListener.Message(arrayList);
			isHandler=true;	
		}else {
			if (MyApplication.outLog)
				System.out.println("ClientAcceptThread--->messageListener 事件监听为空！");	
		}
	}
}
