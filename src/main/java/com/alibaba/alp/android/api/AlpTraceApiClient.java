/*
 * Looks up a shipment's trace by posting its mail number and carrier code to a fixed endpoint,
 * then maps a non-empty JSON reply to a TraceResult. trace gets its request pairs from
 * assembleRequestParams, which calls addDefaultParams first, so the version and user-agent pairs
 * always come before the query pairs. Those two pairs are built once per process under the class
 * lock and then shared by every later call. An IOException is rethrown to the caller, while any
 * other failure is logged and gives null.
 */
package com.alibaba.alp.android.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.alp.android.pojo.TraceResult;
import com.alibaba.alp.android.util.Constants;
import com.alibaba.alp.android.util.HttpClientUtil;
import com.alibaba.alp.android.util.JacksonUtil;
import com.alibaba.alp.android.util.UpdateUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AlpTraceApiClient {
	
	private static final String		URL				= "http://logistics.example/order/mobile/MobileQueryTrace.do";
	
	private static final String		TAG	= AlpTraceApiClient.class.getSimpleName();
	
	/**
	 * The model and release are fixed when the class loads; only %1$s, the version name, is filled
	 * in later.
	 */
	private static final String		USER_AGENT_FORMAT	= "AliLogistics v%1$s ( " + Build.MODEL + "; android " + Build.VERSION.RELEASE + ")";
	
	/**
	 * Volatile, so the double-checked locking below hands other threads a fully built pair.
	 */
	private static volatile NameValuePair		paramClientVersion	= null;
	
	private static volatile NameValuePair		paramClientType		= null;
	
	public static TraceResult trace(String mailNo, String corpCode, Context context) throws IOException {
		// Stays null when the body is empty or when parsing throws.
		TraceResult traceResult = null;
		try {
			String body = HttpClientUtil.post(URL, assembleRequestParams(mailNo, corpCode, context));
			if (!TextUtils.isEmpty(body)) {
				traceResult = JacksonUtil.fromJSON(body, TraceResult.class);
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			//抛出让异步任务处理
			throw e;
		} catch (Exception e) {
			// Parse and other non-IO errors are treated as "not found" and return null.
			Log.e(TAG, e.getMessage(), e);
			//do nothing 找不到就是找不到
		}
		
		return traceResult;
	}
	
	private static List<NameValuePair> assembleRequestParams(String mailNo, String corpCode, Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		addDefaultParams(params, context);
		params.add(new BasicNameValuePair(Constants.MAILNO_KEY, mailNo));
		params.add(new BasicNameValuePair(Constants.CORPCODE_KEY, corpCode));
		return params;
	}
	
	private static void addDefaultParams(List<NameValuePair> params, Context context) {
		//同步，实现线程安全，防止并发引起的可见性和顺序性问题
		if(paramClientVersion == null){
			synchronized (AlpTraceApiClient.class) {
				// The second check inside the lock stops two threads that both saw null from
				// building the pair twice.
				if(paramClientVersion == null){
					String versionCode = String.valueOf(UpdateUtil.getVersionCode(context));
					paramClientVersion = new BasicNameValuePair("v", versionCode);
				}
			}
		}
		
		if(paramClientType == null){
			synchronized (AlpTraceApiClient.class) {
				if(paramClientType == null){
					String versionName = UpdateUtil.getVersionName(context);
					String userAgent = String.format(USER_AGENT_FORMAT, versionName);
					paramClientType = new BasicNameValuePair("t", userAgent);
				}
			}
		}
		
		// The same cached pair instances are added to every request list.
		params.add(paramClientVersion);
		params.add(paramClientType);
	}
	
}
