/*
 * Describes one tracked shipment: the corp and mail number identify it, steps holds its trace, and
 * id and saved carry its storage state. Being Serializable requires Corp and TraceStep to be
 * Serializable as well, and both are.
 */
package com.alibaba.alp.android.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 一条物流：快递公司、运单号、备注及轨迹
 * 
 */
public class TraceDetail implements Serializable {

	private static final long serialVersionUID = 6508265470735328561L;

	private long id;

	private Corp corp;

	private String mailNo;

	private String remark;

	private List<TraceStep> steps;

	private boolean saved;

	/**
	 * Leaves steps null, so getLatestStep returns null until steps are set.
	 */
	public TraceDetail() {
	}

	/**
	 * SettingsTest builds stored traces this way, with only a corp and a mail number.
	 */
	public TraceDetail(Corp corp, String mailNo) {
		this.corp = corp;
		this.mailNo = mailNo;
	}

	/**
	 * 最新的一步是最后一步，没有轨迹时为null
	 */
	public TraceStep getLatestStep() {
		if (steps == null || steps.isEmpty()) {
			return null;
		}
		// Without the check above, an empty list would make this get(-1) and throw.
		return steps.get(steps.size() - 1);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Corp getCorp() {
		return corp;
	}

	public void setCorp(Corp corp) {
		this.corp = corp;
	}

	public String getMailNo() {
		return mailNo;
	}

	public void setMailNo(String mailNo) {
		this.mailNo = mailNo;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<TraceStep> getSteps() {
		return steps;
	}

	/**
	 * The list is stored as given, so later changes to the caller's list show through getSteps and
	 * getLatestStep.
	 */
	public void setSteps(List<TraceStep> steps) {
		this.steps = steps;
	}

	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}

}
