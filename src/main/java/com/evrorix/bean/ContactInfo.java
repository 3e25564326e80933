/*
 * Holds a chat contact as a string id and a display name.
 */
package com.evrorix.bean;

import java.io.Serializable;

/**
 * 聊天联系人；id 是字符串（账号）。
 */
public class ContactInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
