/*
 * Holds the database connection and the TraceDao for the whole process: the database is opened in
 * onCreate and closed in onTerminate. The DAO's history cap is kept in step with the settings
 * preference.
 */
package com.alibaba.alp.android.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alibaba.alp.android.dao.TraceDao;
import com.alibaba.alp.android.db.DBAdapter;

/**
 * 全局配置管理类
 *
 */
public class AlpApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener{
	
	private DBAdapter dbAdapter;
	private TraceDao traceDao;

	@Override
	public void onCreate() {
		super.onCreate();
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
		dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		// The DAO takes the database opened on the line above, so open must run first.
		traceDao = new TraceDao(dbAdapter.getOpenedDB());
		// Sets the starting cap from the current preference value.
		traceDao.setMaxTraceNum(SettingsPreferenceActivity.getMaxTraceHistoryNum(this));
	}
	
	@Override
	public void onTerminate() {
		dbAdapter.close();
		super.onTerminate();
	}
	
	public TraceDao getTraceDao() {
		return traceDao;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,	String key) {
		if(SettingsPreferenceActivity.KEY_MAX_TRACE_HISTORY_NUM.equals(key)){
			// Applies the new cap, then asks the DAO to delete down to it so the change takes
			// effect at once.
			this.traceDao.setMaxTraceNum(SettingsPreferenceActivity.getMaxTraceHistoryNum(this));
			this.traceDao.deleteToMatchMaxTraceNum();
		}
	}
}
