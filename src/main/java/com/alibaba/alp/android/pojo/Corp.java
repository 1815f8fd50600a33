/*
 * Holds one courier company and lets it take part in the autocomplete filtering of
 * MatchableArrayAdapter through match. toString supplies the text the adapter shows, which
 * CorpsUtil.getCorpByName later resolves. Being Serializable lets a TraceDetail that holds a Corp
 * be serialized too.
 */
package com.alibaba.alp.android.pojo;

import com.alibaba.alp.android.widget.MatchableArrayAdapter;

import java.io.Serializable;
import java.util.List;

/**
 * 快递公司
 * 
 */
public class Corp implements Serializable, MatchableArrayAdapter.Matchable {

	private static final long serialVersionUID = -3121532865315628745L;

	private String name;

	private String code;

	/**
	 * Only match reads pinyin; it has a setter but no getter.
	 */
	private String pinyin;

	private List<String> phones;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public List<String> getPhones() {
		return phones;
	}

	public void setPhones(List<String> phones) {
		this.phones = phones;
	}

	/**
	 * 名称或拼音以输入开头即匹配，不区分大小写
	 */
	@Override
	public boolean match(String prefix) {
		// A null prefix throws here. An empty prefix matches every corp whose name or pinyin is
		// non-null, because startsWith("") is true.
		String p = prefix.toLowerCase();
		return (name != null && name.toLowerCase().startsWith(p)) || (pinyin != null && pinyin.toLowerCase().startsWith(p));
	}

	/**
	 * 快递公司输入框显示的就是名称，CorpsUtil.getCorpByName按它查找
	 */
	@Override
	public String toString() {
		return name;
	}

}
