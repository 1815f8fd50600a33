/*
 * Serializable holder pairing a status string with a list of TraceStep entries, so a tracking
 * query's outcome can be passed around as one object; toString prints both fields.
 */
package com.alibaba.alp.android.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 物流追踪结果
 * 
 */
public class TraceResult implements Serializable {

	private static final long serialVersionUID = 293066699501995765L;

	private String status;

	private List<TraceStep> data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<TraceStep> getData() {
		return data;
	}

	public void setData(List<TraceStep> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "TraceResult [status=" + status + ", data=" + data + "]";
	}

}
