/*
 * Stores one step of a shipment trace as two strings with plain accessors. A TraceDetail keeps a
 * list of these. toString prints t before r.
 */
package com.alibaba.alp.android.pojo;

import java.io.Serializable;

/**
 * 物流轨迹的一步，字段名与接口返回的JSON一致：r为信息，t为时间
 * 
 */
public class TraceStep implements Serializable {

	private static final long serialVersionUID = 5312460287719163095L;

	private String r;

	private String t;

	public String getR() {
		return r;
	}

	public void setR(String r) {
		this.r = r;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	@Override
	public String toString() {
		return "TraceStep [t=" + t + ", r=" + r + "]";
	}

}
