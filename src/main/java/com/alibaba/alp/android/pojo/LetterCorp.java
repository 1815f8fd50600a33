/*
 * Groups the corps under one key, an initial letter or the hot group, and each group fills one row
 * of the corp selection list.
 */
package com.alibaba.alp.android.pojo;

import java.util.List;

/**
 * 同一首字母（或热门）下的快递公司
 * 
 */
public class LetterCorp {

	private String key;

	private List<Corp> corps;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public List<Corp> getCorps() {
		return corps;
	}

	public void setCorps(List<Corp> corps) {
		this.corps = corps;
	}

}
