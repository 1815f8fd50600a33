/*
 * Turns JSON into objects through one shared ObjectMapper that ignores properties the target class
 * lacks. Extra fields in the server's JSON therefore do not make parsing fail.
 */
package com.alibaba.alp.android.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * JSON转换工具
 */
public class JacksonUtil {

	/**
	 * Configured once and then shared; a Jackson mapper can be used from several threads after it
	 * is configured.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper().configure(
			DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * 解析失败抛出IllegalArgumentException，而非IOException，调用方据此区分网络错误与数据错误
	 */
	public static <T> T fromJSON(String json, Class<T> clazz) {
		try {
			return MAPPER.readValue(json, clazz);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
