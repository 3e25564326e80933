/*
 * Holds one product category row with id, parent id, cid, name and a child flag.
 */
package com.evrorix.bean;

import java.io.Serializable;

/**
 * 产品分类（本地表 classOther 的一行）；hasSub 对应列 info，1 表示有子类。
 */
public class ClassModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	/** 父类 */
	private int pid;
	private int cid;
	private String name;
	/** 1 有子类 0 无 */
	private int hasSub;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getHasSub() {
		return hasSub;
	}

	/**
	 * Takes the info column value: 1 marks a category with children, 0 one without, and an unset
	 * instance reads 0.
	 */
	public void setHasSub(int hasSub) {
		this.hasSub = hasSub;
	}
}
