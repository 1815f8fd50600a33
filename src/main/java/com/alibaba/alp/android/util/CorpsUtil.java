/*
 * Loads the list of carriers from a bundled XML resource into memory, grouped by index key, and
 * answers lookups by name or code. init must run before any getter; every public getter checks
 * this and throws otherwise. getAllCorps flattens the groups into one list on first use and caches
 * it. The name and code lookups scan that flat list in order and return the first match.
 */
package com.alibaba.alp.android.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.alibaba.alp.android.app.R;
import com.alibaba.alp.android.pojo.Corp;
import com.alibaba.alp.android.pojo.LetterCorp;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class CorpsUtil {

	/**
	 * Set only by init; calling init again re-parses the resource but keeps any flat list already
	 * built from the earlier data.
	 */
	private static List<LetterCorp> letterCorps = null;
	
	private static volatile List<Corp> corpList = null;
	
	private static boolean isInited = false;

	public static void init(Context context) {
		letterCorps = parseFromXml(context);
		isInited = true;
	}
	
	public static List<LetterCorp> getLetterCorps() {
		assertInited();
		return letterCorps;
	}

	public static List<Corp> getAllCorps() {
		assertInited();

		// Double-checked so that concurrent first calls build the list only once; corpList is
		// volatile, so other threads see only a fully built list.
		if (corpList == null) {
			synchronized(CorpsUtil.class) {
				if (corpList == null) {
					List<Corp> list = new ArrayList<Corp>();
					for (LetterCorp letterCorp : letterCorps) {
						// Groups whose key equals this fixed string are left out of the flat list,
						// so their carriers are found by name or code only if they also appear in
						// another group.
						if (!"\u70ed".equals(letterCorp.getKey())) {
							list.addAll(letterCorp.getCorps());
						}
					}

					corpList = list;
				}
			}
		}

		return corpList;
	}

	public static Corp getCorpByName(String name) {
		assertInited();

		// Null or empty input returns null without scanning; getCorpByCode treats its input the
		// same way.
		if (name == null || "".equals(name)) {
			return null;
		}

		List<Corp> list = getAllCorps();

		for (Corp corp : list) {
			if (name.equals(corp.getName())) {
				return corp;
			}
		}

		return null;
	}

	public static Corp getCorpByCode(String code) {
		assertInited();

		if (code == null || "".equals(code)) {
			return null;
		}

		List<Corp> list = getAllCorps();

		for (Corp corp : list) {
			if (code.equals(corp.getCode())) {
				return corp;
			}
		}

		return null;
	}

	/**
	 * Walks the pull parser's events while keeping the current group, carrier list, carrier and
	 * phone list in locals. A start tag creates or fills the current object, and the matching end
	 * tag attaches it to its parent. For example, a carrier is added to its list at its closing
	 * tag, and that list is set on the group when the list's own element closes. Text elements are
	 * read with nextText, which also consumes their end tag.
	 */
	private static List<LetterCorp> parseFromXml(Context context) {
		XmlResourceParser parser = null;
		try {
			parser = context.getResources().getXml(R.xml.companys);
			List<LetterCorp> letterCorps = null;
			int eventType = parser.next();

			LetterCorp letterCorp = null;
			List<Corp> corps = null;
			Corp corp = null;
			List<String> phones = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					letterCorps = new ArrayList<LetterCorp>();
					break;
				case XmlPullParser.START_TAG:
					if ("letterCorp".equals(parser.getName())) {
						letterCorp = new LetterCorp();
					} else if ("key".equals(parser.getName())) {
						letterCorp.setKey(parser.nextText());
					} else if ("corps".equals(parser.getName())) {
						corps = new ArrayList<Corp>();
					} else if ("corp".equals(parser.getName())) {
						corp = new Corp();
					} else if ("name".equals(parser.getName())) {
						corp.setName(parser.nextText());
					} else if ("code".equals(parser.getName())) {
						corp.setCode(parser.nextText());
					} else if ("pinyin".equals(parser.getName())) {
						corp.setPinyin(parser.nextText());
					} else if ("phones".equals(parser.getName())) {
						phones = new ArrayList<String>();
					} else if ("phone".equals(parser.getName())) {
						phones.add(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("letterCorp".equals(parser.getName())) {
						letterCorps.add(letterCorp);
					} else if ("corps".equals(parser.getName())) {
						letterCorp.setCorps(corps);
					} else if ("corp".equals(parser.getName())) {
						corps.add(corp);
					} else if ("phones".equals(parser.getName())) {
						corp.setPhones(phones);
					}
					break;
				}
				eventType = parser.next();
			}

			return letterCorps;
		} catch (Exception e) {
			// Any resource or parse failure is rethrown unchecked, so init fails and isInited
			// stays false.
			throw new RuntimeException(e);
		} finally {
			// The parser is closed on both success and failure.
			if (parser != null) {
				parser.close();
			}
		}
	}
	
	private static void assertInited() {
		if (!isInited) {
			throw new RuntimeException("CorpsUtil must be initialized by init() method before using.");
		}
	}

}
