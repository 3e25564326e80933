/*
 * Holds one service category row: id, parent id and name.
 */
package com.evrorix.bean;

import java.io.Serializable;

/**
 * 服务分类（本地表 classAll 的一行）。
 */
public class ClassAllModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	/** 父类 */
	private int pid;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPid() {
		return pid;
	}

	/**
	 * A row whose pid was never set reads 0.
	 */
	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
