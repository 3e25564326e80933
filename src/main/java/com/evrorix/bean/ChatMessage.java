/*
 * Holds one chat message: frame type, sender and receiver, message key, content format, device
 * type, content and which side it came from. The same plain fields serve a socket frame and a
 * stored row.
 */
package com.evrorix.bean;

import java.io.Serializable;

/**
 * 聊天消息（socket 帧或本地表 msgChat 的一行）；from/to/key 对应列 msgFrom/msgTo/msgKey。
 */
public class ChatMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 帧类型 */
	private int msgType;
	/** 发送方 */
	private String from;
	/** 接收方 */
	private String to;
	/** 消息标识 */
	private String key;
	/** 内容格式 */
	private int format;
	/** 设备类型 */
	private int deviceType;
	/** 内容 */
	private String content;
	/** 0 自己发出（右侧），其它为收到（左侧） */
	private int fromWhere;

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFromWhere() {
		return fromWhere;
	}

	/**
	 * 0 places the message on the right as sent by self, and 1, 2 or any other value means
	 * received. An unset message holds 0, so it shows as sent by self until this is set.
	 */
	public void setFromWhere(int fromWhere) {
		this.fromWhere = fromWhere;
	}
}
