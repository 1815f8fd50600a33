/*
 * Stores parcel traces in two SQLite tables, one row per carrier code and mail number plus ordered
 * step rows, and reads them back as TraceDetail objects with their steps attached. save is the
 * main entry point. It looks up an existing row by code and number, then either updates that row
 * or evicts the least recently updated rows to stay within maxTraceNum before inserting. The write
 * methods each open their own transaction, and inside save these nest in save's transaction, so an
 * exception in any step undoes the whole save. Every trace read also calls listStepByTraceId.
 */
package com.alibaba.alp.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.alibaba.alp.android.db.DBAdapter;
import com.alibaba.alp.android.db.DBAdapter.TraceCols;
import com.alibaba.alp.android.db.DBAdapter.TraceStepCols;
import com.alibaba.alp.android.pojo.TraceDetail;
import com.alibaba.alp.android.pojo.TraceStep;
import com.alibaba.alp.android.util.CorpsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 物流轨迹持久化服务
 * 
 *
 */
public class TraceDao {

	/**
	 * Handle supplied by the caller; this class never opens or closes it.
	 */
	private SQLiteDatabase db;
	
	// 最多保存的物流条数
	private int maxTraceNum = 20;

	public TraceDao(SQLiteDatabase db) {
		this.db = db;
	}

	public int getMaxTraceNum() {
		return maxTraceNum;
	}

	/**
	 * Lowering the limit deletes nothing by itself; deleteToMatchMaxTraceNum or the next save of a
	 * new trace trims the table.
	 */
	public void setMaxTraceNum(int maxTraceNum) {
		this.maxTraceNum = maxTraceNum;
	}

	/**
	 * Positions here must equal TraceCols.I_ID, I_CORP_CODE, I_MAIL_NO and I_REMARK, because
	 * mapRowToTrace reads columns by index.
	 */
	private static final String[] TRACE_COLS = new String[] {
			BaseColumns._ID, // 0
			TraceCols.CORP_CODE, // 1
			TraceCols.MAIL_NO, // 2
			TraceCols.REMARK // 3
	};
	
	/**
	 * mapRowToTraceStep reads positions 2 and 3 through TraceStepCols.I_STEP_INFO and I_STEP_TIME,
	 * so this order must stay fixed.
	 */
	private static final String[] TRACE_STEP_COLS = new String[] {
			BaseColumns._ID, // 0
			TraceStepCols.TRACE_ID, // 1
			TraceStepCols.STEP_INFO, // 2
			TraceStepCols.STEP_TIME // 3
	};
	
	/**
	 * 保存一条物流，如果该物流在客户端数据库中已经有相同单号的话，则会覆盖之前保存的物流详情
	 * 
	 * @param trace
	 */
	public void save(TraceDetail trace) {
		db.beginTransaction();
		try {
			// The lookup mirrors the table's unique(CORP_CODE, MAIL_NO) constraint, so a known
			// pair is overwritten rather than rejected by a plain insert.
			TraceDetail existTrace = findByCorpCodeAndMailNo(trace.getCorp()
					.getCode(), trace.getMailNo());
			if (existTrace != null) {
				// 如果已经保存过，则只更新
				trace.setId(existTrace.getId());
				// update refreshes LAST_UPDATE_TIME, so a re-saved trace becomes the newest and is
				// evicted last; the row count is unchanged, so no eviction runs.
				update(trace);
			} else {
				// 如果没有超过最大保存条数，则直接插入；否则，要先删除已有的
				int numOutOf = countAll() - maxTraceNum + 1;
				// The +1 makes room for the row about to be inserted. With 20 stored and a limit
				// of 20, numOutOf is 1, so one row goes and the insert brings the count back to
				// 20. With 5 stored it is negative and nothing is deleted.
				if (numOutOf > 0) {
					for (int i = 0; i < numOutOf; i++) {
						deleteOldest();
					}
				}
				insert(trace);
			}
			// Set only after every write above returned without throwing.
			trace.setSaved(true);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 删除多余的记录使满足maxTraceNum的限制
	 */
	public void deleteToMatchMaxTraceNum() {
		db.beginTransaction();
		try {
			// There is no +1 here because nothing is being added: with the limit lowered to 15 and
			// 20 rows stored, 5 are deleted.
			int numOutOf = countAll() - maxTraceNum;
			if (numOutOf > 0) {
				for (int i = 0; i < numOutOf; i++) {
					deleteOldest();
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 列出所有保存的物流
	 * 
	 * @return
	 */
	public List<TraceDetail> listAll() {
		List<TraceDetail> traces = new ArrayList<TraceDetail>();
		// Newest first by last update time; each trace then costs one more query to load its
		// steps.
		Cursor traceCursor = db.query(DBAdapter.TB_NAME_TRACE, TRACE_COLS, null, null, null,
				null, TraceCols.LAST_UPDATE_TIME + " desc");
		// On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		traceCursor.moveToFirst();
		while (!traceCursor.isAfterLast()) {
			TraceDetail trace = mapRowToTrace(traceCursor);
			traces.add(trace);
			trace.setSteps(listStepByTraceId(trace.getId()));
			traceCursor.moveToNext();
		}
		traceCursor.close();
		return traces;
	}

	/**
	 * 根据ID查询指定的物流包括其详情
	 * 
	 * @param id
	 * @return
	 */
	public TraceDetail findById(int id) {
		// The primary key matches at most one row; its steps are fetched with the same id.
		Cursor cursor = db.query(DBAdapter.TB_NAME_TRACE, TRACE_COLS, BaseColumns._ID + " = ?",
				new String[] { String.valueOf(id) }, null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			TraceDetail trace = mapRowToTrace(cursor);
			trace.setSteps(listStepByTraceId(id));
			cursor.close();
			return trace;
		}
		cursor.close();
		return null;
	}

	/**
	 * 查询是否有指定的物流
	 * 
	 * @param corpCode
	 * @param mailNo
	 * @return
	 */
	public TraceDetail findByCorpCodeAndMailNo(String corpCode, String mailNo) {
		// unique(CORP_CODE, MAIL_NO) allows at most one match; null is returned when there is
		// none.
		Cursor cursor = db.query(DBAdapter.TB_NAME_TRACE, TRACE_COLS, TraceCols.CORP_CODE
				+ " = ? and " + TraceCols.MAIL_NO + " = ?", new String[] {
				corpCode, mailNo }, null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			TraceDetail trace = mapRowToTrace(cursor);
			trace.setSteps(listStepByTraceId(trace.getId()));
			cursor.close();
			return trace;
		}
		cursor.close();
		return null;
	}

	/**
	 * 删除最旧的记录
	 */
	public void deleteOldest() {
		db.beginTransaction();
		try {
			// 查询最旧的记录
			Cursor cursor = db.query(DBAdapter.TB_NAME_TRACE, new String[] { BaseColumns._ID },
					null, null, null, null, TraceCols.LAST_UPDATE_TIME, "1");
			// Ascending LAST_UPDATE_TIME with limit "1" selects the trace that was saved or
			// updated least recently.
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				// TRACE_STEP has no foreign key that could cascade, so the trace row and its steps
				// are removed together in this transaction.
				long id = cursor.getLong(0);
				// 删除轨迹主记录
				db.delete(DBAdapter.TB_NAME_TRACE, BaseColumns._ID + " = ?",
						new String[] { String.valueOf(id) });
				// 删除轨迹详情
				deleteStepsByTraceId(id);
				cursor.close();
			} else {
				cursor.close();
				return;
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Removes one trace and its steps atomically; an unknown id deletes nothing.
	 */
	public void deleteById(long id) {
		db.beginTransaction();
		try {
			// 删除轨迹主记录
			db.delete(DBAdapter.TB_NAME_TRACE, BaseColumns._ID + " = ?",
					new String[] { String.valueOf(id) });
			// 删除轨迹详情
			deleteStepsByTraceId(id);

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 删除指定轨迹的步骤记录
	 * 
	 * @param traceId
	 */
	public void deleteStepsByTraceId(long traceId) {
		// Opens no transaction of its own; the callers here wrap it, so step removal commits
		// together with the trace change.
		db.delete(DBAdapter.TB_NAME_TRACE_STEP, TraceStepCols.TRACE_ID + " = ?",
				new String[] { String.valueOf(traceId) });
	}

	/**
	 * Empties both tables. SQLite's autoincrement counters are kept, so new ids continue from the
	 * previous maximum.
	 */
	public void deleteAll() {
		db.delete(DBAdapter.TB_NAME_TRACE, null, null);
		db.delete(DBAdapter.TB_NAME_TRACE_STEP, null, null);
	}

	/**
	 * 插入一条记录
	 * 
	 * @param trace
	 */
	public void insert(TraceDetail trace) {
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(TraceCols.CORP_CODE, trace.getCorp().getCode());
			values.put(TraceCols.MAIL_NO, trace.getMailNo());
			values.put(TraceCols.REMARK, trace.getRemark());
			// The current time in milliseconds makes this the newest trace, first in listAll and
			// last to be evicted.
			values.put(TraceCols.LAST_UPDATE_TIME, System.currentTimeMillis());

			// 记录轨迹主记录，并新建轨迹id
			long id = db.insert(DBAdapter.TB_NAME_TRACE, null, values);
			// The generated row id is written back to the caller's object and used as TRACE_ID for
			// every step.
			trace.setId(id);
			List<TraceStep> steps = trace.getSteps();
			// A null or empty step list stores the trace with no steps.
			if (steps != null && !steps.isEmpty()) {
				for (TraceStep step : steps) {
					insertStep(step, id);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}
	
	/**
	 * 插入一条轨迹详情
	 * 
	 * @param step
	 * @param traceId
	 */
	public void insertStep(TraceStep step, long traceId) {
		// getR goes to STEP_INFO and getT to STEP_TIME, the same pairing that mapRowToTraceStep
		// reads back.
		ContentValues stepValues = new ContentValues();
		stepValues.put(TraceStepCols.TRACE_ID, traceId);
		stepValues.put(TraceStepCols.STEP_INFO, step.getR());
		stepValues.put(TraceStepCols.STEP_TIME, step.getT());
		db.insert(DBAdapter.TB_NAME_TRACE_STEP, null, stepValues);
	}

	/**
	 * 更新备注
	 * 
	 * @param id
	 * @param remark
	 */
	public void updateRemark(long id, String remark) {
		// LAST_UPDATE_TIME is left untouched, so editing a remark does not change the trace's
		// place in listing or eviction order.
		ContentValues values = new ContentValues();
		values.put(TraceCols.REMARK, remark);
		db.update(DBAdapter.TB_NAME_TRACE, values, BaseColumns._ID + " = ?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * 更新记录
	 * 
	 * @param trace
	 */
	public void update(TraceDetail trace) {
		db.beginTransaction();
		try {
			// Carrier code and mail number are not rewritten, so the row keeps the identity that
			// save matched on.
			ContentValues values = new ContentValues();
			values.put(TraceCols.REMARK, trace.getRemark());
			values.put(TraceCols.LAST_UPDATE_TIME, System.currentTimeMillis());
			db.update(DBAdapter.TB_NAME_TRACE, values, BaseColumns._ID + " = ?", new String[] {
					String.valueOf(trace.getId()) });
			// Steps are replaced as a whole: all old rows are deleted and the given list is
			// reinserted, so a null or empty list clears them.
			deleteStepsByTraceId(trace.getId());

			List<TraceStep> steps = trace.getSteps();
			if (steps != null && !steps.isEmpty()) {
				for (TraceStep step : steps) {
					insertStep(step, trace.getId());
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 根据轨迹id列出所有轨迹详情
	 * 
	 * @param traceId
	 * @return
	 */
	public List<TraceStep> listStepByTraceId(long traceId) {
		List<TraceStep> steps = new ArrayList<TraceStep>();
		// Ordering by the autoincrement _ID returns steps in the order they were inserted.
		Cursor cursor = db.query(DBAdapter.TB_NAME_TRACE_STEP, TRACE_STEP_COLS,
				TraceStepCols.TRACE_ID + " = ?",
				new String[] { String.valueOf(traceId) }, null, null, BaseColumns._ID);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			steps.add(mapRowToTraceStep(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return steps;
	}

	public int countAll() {
		// count(*) always yields one row, so column 0 exists even when the table is empty, holding
		// 0.
		Cursor cursor = db.rawQuery("select count(*) from " + DBAdapter.TB_NAME_TRACE, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	private TraceDetail mapRowToTrace(Cursor cursor) {
		TraceDetail trace = new TraceDetail();
		// Columns are read by fixed positions from TRACE_COLS. The carrier object comes from
		// CorpsUtil by the stored code, and saved is set because the row already exists.
		trace.setId(cursor.getLong(TraceCols.I_ID));
		trace.setMailNo(cursor.getString(TraceCols.I_MAIL_NO));
		trace.setRemark(cursor.getString(TraceCols.I_REMARK));
		String corpCode = cursor.getString(TraceCols.I_CORP_CODE);
		trace.setCorp(CorpsUtil.getCorpByCode(corpCode));
		trace.setSaved(true);
		return trace;
	}
	
	private TraceStep mapRowToTraceStep(Cursor cursor) {
		// Only the two text columns are copied; the step's own id and its trace id are not mapped.
		TraceStep step = new TraceStep();
		step.setR(cursor.getString(TraceStepCols.I_STEP_INFO));
		step.setT(cursor.getString(TraceStepCols.I_STEP_TIME));
		return step;
	}
}
