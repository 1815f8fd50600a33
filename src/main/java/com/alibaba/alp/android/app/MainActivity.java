/*
 * Home screen of a parcel-tracking app. The user gives a carrier and a tracking number: the
 * carrier is typed with autocomplete or picked from a carrier list, and the number is typed or
 * scanned. search() then opens TraceDetailActivity with them. Below the form, a list of saved
 * queries is read from TraceDao by TraceHisTask on a background thread and drawn by
 * TraceHisAdapter; entries can be opened, deleted or copied from a context menu, and the options
 * menu can clear them all. Every refresh goes through loadTraceHistory, and UI updates from
 * callbacks are posted to the shared handler so they run on a later pass of the main message loop.
 */
package com.alibaba.alp.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alp.android.dao.TraceDao;
import com.alibaba.alp.android.pojo.Corp;
import com.alibaba.alp.android.pojo.TraceDetail;
import com.alibaba.alp.android.pojo.TraceStep;
import com.alibaba.alp.android.template.AbstractListActivity;
import com.alibaba.alp.android.update.UpdateChecker;
import com.alibaba.alp.android.util.ActivityUtil;
import com.alibaba.alp.android.util.CorpsUtil;
import com.alibaba.alp.android.widget.MatchableArrayAdapter;

import java.io.Serializable;
import java.util.List;

import jim.h.common.android.zxinglib.integrator.IntentIntegrator;
import jim.h.common.android.zxinglib.integrator.IntentResult;

/**
 * 首页，物流查询服务入口页
 */
public class MainActivity extends AbstractListActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Tag for the error logged when the history task fails to load.
	 */
	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Ids for managed dialogs; showDialog hands them to onCreateDialog, which builds each dialog
	 * the first time its id is requested.
	 */
	private static final int DIALOG_ID_EXIT_CONFIRM = 10;
	private static final int DIALOG_ID_CLEAR_CONFIRM = 11;

	/**
	 * Request codes that onActivityResult switches on; they must stay distinct from each other and
	 * from IntentIntegrator.REQUEST_CODE, which shares the same switch.
	 */
	private static final int REQ_CODE_SEL_CORP = 100;
	private static final int REQ_CODE_TRACE_DETAIL = 101;

	private EditText editMailNo;
	private AutoCompleteTextView editCorp;
	private TextView txtSearchHistoryLabel;
	private Button btnSearch;
	private ImageButton btnSelectCorp;
	private ImageButton btnScan;

	private TraceDao traceDao;
	private UpdateChecker updateChecker;

	/**
	 * Created along with the activity, so it posts to the main thread's queue; every posted view
	 * update below relies on that.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		ActivityUtil.setActivityTitle(this, R.string.main_title);
		ActivityUtil.showTitleLogo(this, true);
		// Lets onSharedPreferenceChanged refresh the label and list when settings change while
		// this page exists; onDestroy unregisters it.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

		btnSelectCorp = (ImageButton) this.findViewById(R.id.btn_select_corp);
		btnScan = (ImageButton) this.findViewById(R.id.btn_scan);
		btnSearch = (Button) this.findViewById(R.id.btn_search);
		editCorp = (AutoCompleteTextView) this.findViewById(R.id.edit_corp);
		editMailNo = (EditText) this.findViewById(R.id.edit_mail_no);
		txtSearchHistoryLabel = (TextView) this.findViewById(R.id.txt_search_history_label);

		// The DAO comes from the application object, so this screen and any other user of
		// getTraceDao work on the same instance.
		traceDao = ((AlpApplication) this.getApplication()).getTraceDao();
		updateChecker = new UpdateChecker(this);
		updateChecker.startCheckUpdate(true);

		initViews();
		// true lets the first history entry's carrier prefill the carrier field on startup; later
		// reloads pass false so the user's input is kept.
		loadTraceHistory(true);
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/**
	 * 根据requestCode执行选择后的操作
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQ_CODE_SEL_CORP:
			// A cancelled picker, or a result without a "corp" extra, leaves the carrier field
			// unchanged.
			if (RESULT_OK == resultCode && data != null) {
				Serializable corpObj = data.getSerializableExtra("corp");
				if (corpObj != null) {
					final Corp corp = (Corp) corpObj;
					handler.post(new Runnable() {
						@Override
						public void run() {
							// setText fires beforeTextChanged, which lowers the threshold to 1, so
							// the threshold is raised only after the text is in place; the cursor
							// is put at the end of the name.
							editCorp.setText(corp.getName());
							editCorp.setSelection(corp.getName().length());
							// 禁止AutoComplete下拉
							editCorp.setThreshold(1000);
						}
					});
				}
			}
			break;

		case REQ_CODE_TRACE_DETAIL:
			// Only RES_CODE_CHANGED from the detail page reloads history; any other result leaves
			// the list as it is. The default corp is not reset, so the user's current input stays.
			if (TraceDetailActivity.RES_CODE_CHANGED == resultCode) {
				loadTraceHistory(false);
			}
			break;

		case IntentIntegrator.REQUEST_CODE:
			// The mail number field is overwritten only when both the parsed result and its
			// contents are non-null; focus and cursor then move to the end so the user can check
			// or extend the scanned number.
			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			if (scanResult != null) {
				final String result = scanResult.getContents();
				if (result != null) { // 捕捉成功
					handler.post(new Runnable() {
						@Override
						public void run() {
							editMailNo.setText(result);
							editMailNo.requestFocus();
							editMailNo.setSelection(editMailNo.getText().toString().length());
						}
					});
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 打开traceDetail页面
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The item is the TraceDetail held by TraceHisAdapter; search is false because an existing
		// entry is opened, unlike search(), which passes true for a new query.
		startDetailActivity(l.getItemAtPosition(position), false);
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * 创建OptionsMenu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_opt, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem clearMenu = menu.findItem(R.id.menu_clear);
		// Clear is offered only when there is history to clear; before the first load has shown a
		// list there is none.
		if (getListAdapter() == null || getListAdapter().isEmpty()) {
			clearMenu.setEnabled(false);
		} else {
			clearMenu.setEnabled(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * 点击OptionsMenu item时的操作
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Every handled item returns true; ids not listed fall through to the superclass result.
		boolean res = true;
		switch (item.getItemId()) {
		case R.id.menu_settings:
			intent = new Intent(this, SettingsPreferenceActivity.class);
			startActivity(intent);
			break;

		case R.id.menu_clear:
			showDialog(DIALOG_ID_CLEAR_CONFIRM);
			break;

		case R.id.menu_check_update:
			updateChecker.startCheckUpdate(false);
			break;

		case R.id.menu_feedback:
			intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
			break;

		case R.id.menu_exit:
			finish();
			break;

		default:
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.trace_history_ctx, menu);
	}

	/**
	 * 长按列表item激活ContextMenu后的操作
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position indexes the adapter currently set, so the entry is read before any reload
		// replaces the adapter.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean res = true;
		TraceDetail trace = (TraceDetail) this.getListAdapter().getItem(info.position);

		switch (item.getItemId()) {
		case R.id.menu_view_detail:
			startDetailActivity(trace, false);
			break;

		case R.id.menu_delete:
			// The delete runs on the UI thread, then the list is reloaded in the background with
			// resetDefaultCorp false so the carrier field is left alone.
			traceDao.deleteById(trace.getId());
			ActivityUtil.makeTextCenter(this, R.string.delete_success);
			loadTraceHistory(false);
			break;

		case R.id.menu_copy_mail_no:
			// Copies only the mail number, not the carrier.
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(trace.getMailNo());
			ActivityUtil.makeTextCenter(this, R.string.copy_success);
			break;

		default:
			res = super.onContextItemSelected(item);
			break;
		}
		return res;
	}

	/**
	 * 捕获KEYCODE_BACK按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// Only the first down event of a back press is consumed here: it opens the exit dialog and
		// returns true, so the default back handling does not run. Auto-repeat events go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showDialog(DIALOG_ID_EXIT_CONFIRM);
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}

		return res;
	}

	/**
	 * 创建退出及清空历史确认对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_ID_EXIT_CONFIRM:
			// Not cancelable, so the back key cannot dismiss it; the user must choose OK, which
			// finishes the activity, or cancel, whose null listener just closes the dialog.
			dialog = new AlertDialog.Builder(this).setTitle(R.string.exit_app).setMessage(R.string.exit_app_confirm)
					.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setNegativeButton(R.string.cancel, null).create();
			break;

		case DIALOG_ID_CLEAR_CONFIRM:
			dialog = (new AlertDialog.Builder(this)).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.attention)
					.setMessage(R.string.clear_history_confirm).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Removes every saved query and reloads; the empty list that follows
							// disables Clear in onPrepareOptionsMenu.
							traceDao.deleteAll();
							loadTraceHistory(false);// 查询并显示查询历史
						}
					}).setNegativeButton(R.string.cancel, null).create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * 导航操作：打开traceDetail页面
	 */
	private void startDetailActivity(Object traceDetail, boolean search) {
		// The entry travels as a Serializable extra, so callers must pass a TraceDetail; the
		// detail page's answer comes back under REQ_CODE_TRACE_DETAIL.
		Intent intent = new Intent(this, TraceDetailActivity.class);
		intent.putExtra("traceDetail", (Serializable) traceDetail);
		intent.putExtra("search", search);
		startActivityForResult(intent, REQ_CODE_TRACE_DETAIL);
	}

	/**
	 * 初始化视图，绑定事件
	 */
	private void initViews() {
		// The label update is posted, so it lands after initViews returns.
		resetTraceHistoryLabel();
		registerForContextMenu(this.getListView());// 注册查询历史列表长按事件

		// 选择快递公司
		btnSelectCorp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, CorpListActivity.class);
				startActivityForResult(intent, REQ_CODE_SEL_CORP);
			}
		});

		// 编辑运单号，按确认键进行搜索
		editMailNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// actionId and event are not checked, so any editor action from the mail number field
			// runs search(); returning true consumes it.
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				search();
				return true;
			}
		});

		// 扫描运单号
		btnScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tracker.trackEvent("Click", "ScanMailNo", "Button", 1);
				// The setting is read on each click, so a change applies to the next scan without
				// restarting.
				boolean useFrontLight = SettingsPreferenceActivity.useFrontLightWhileScanning(MainActivity.this);
				IntentIntegrator.initiateScan(MainActivity.this, R.layout.capture, R.id.viewfinder_view, R.id.preview_view, useFrontLight);
			}
		});

		// 查询
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});

		setUpAutoComplete();
	}

	/**
	 * Checks run in a fixed order. A blank carrier shows corp_is_empty. A name
	 * CorpsUtil.getCorpByName cannot resolve shows no_corp_found. A resolved carrier with an empty
	 * mail number shows mail_no_is_empty. Only when all pass is a new TraceDetail opened with
	 * search=true, and each failure moves focus to the field at fault.
	 */
	private void search() {
		String corpName = editCorp.getText().toString();
		String mailNo = editMailNo.getText().toString();

		// The carrier is trimmed before the empty check, while the mail number below is compared
		// exactly as typed.
		if ("".equals(corpName.trim())) {
			ActivityUtil.makeTextCenter(MainActivity.this, R.string.corp_is_empty);
			editCorp.requestFocus();

		} else {
			Corp corp = CorpsUtil.getCorpByName(corpName);
			if (corp != null) {
				if ("".equals(mailNo)) {
					editMailNo.requestFocus();
					ActivityUtil.makeTextCenter(MainActivity.this, R.string.mail_no_is_empty);

				} else {
					startDetailActivity(new TraceDetail(corp, mailNo), true);
				}
			} else {
				editCorp.requestFocus();
				ActivityUtil.makeTextCenter(MainActivity.this, R.string.no_corp_found);
			}
		}
	}

	/**
	 * 设置快递公司搜索
	 */
	private void setUpAutoComplete() {
		List<Corp> corps = CorpsUtil.getAllCorps();
		// The keyboard action in the carrier field moves focus to the mail number instead of
		// searching.
		editCorp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				editMailNo.requestFocus();
				return true;
			}
		});
		// Suggestions come from the full carrier list returned by CorpsUtil.getAllCorps.
		editCorp.setAdapter(new MatchableArrayAdapter<Corp>(this, R.layout.auto_complete_item, corps));
		editCorp.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Pairs with the threshold of 1000 set after programmatic text: any edit first
				// drops it back to 1, so user typing shows matches again after one character.
				editCorp.setThreshold(1);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 查询并显示查询历史
	 * 
	 * @param resetDefaultCorp
	 *            是否重新设置默认快递公司child
	 */
	private void loadTraceHistory(boolean resetDefaultCorp) {
		// A new task is created per call, since an AsyncTask instance can be executed only once;
		// its result reaches the list in onPostExecute on the UI thread.
		new TraceHisTask(resetDefaultCorp).execute();
	}

	private void resetTraceHistoryLabel() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Read when the runnable runs, so the label shows the value saved at that moment;
				// a setting of 20 formats label_search_history with 20.
				int maxHisNum = SettingsPreferenceActivity.getMaxTraceHistoryNum(MainActivity.this);
				txtSearchHistoryLabel.setText(MainActivity.this.getString(R.string.label_search_history, maxHisNum));
			}
		});
	}

	/**
	 * 设置默认的快递公司child
	 */
	private void initDefaultCorp(final Corp corp) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// corp is the carrier of the first history entry; its name replaces the field's
				// text with the cursor at the end.
				editCorp.setText(corp.getName());
				editCorp.setSelection(corp.getName().length());
				// 禁止AutoComplete下拉
				editCorp.setThreshold(1000);
			}
		});
	}

	// 查询快递公司历史Task
	private class TraceHisTask extends AsyncTask<Object, Integer, List<TraceDetail>> {
		/**
		 * Decides whether onPostExecute may prefill the carrier field from the first history
		 * entry.
		 */
		private boolean resetDefaultCorp;

		public TraceHisTask(boolean resetDefaultCorp) {
			this.resetDefaultCorp = resetDefaultCorp;
		}

		@Override
		protected List<TraceDetail> doInBackground(Object... params) {
			// Runs on a worker thread; any exception is logged and null is returned instead of a
			// list.
			List<TraceDetail> his = null;
			try {
				his = traceDao.listAll();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			return his;
		}

		@Override
		protected void onPostExecute(List<TraceDetail> result) {
			// A null result keeps the current adapter. An empty list still replaces it, so old
			// rows vanish and Clear is disabled.
			if (result != null) {
				// The carrier is prefilled only when asked and when at least one entry exists,
				// using the first entry in the order listAll returns.
				if (!result.isEmpty() && resetDefaultCorp) {// 初始化默认的快递公司
					TraceDetail traceDetail = result.get(0);
					initDefaultCorp(traceDetail.getCorp());
				}
				setListAdapter(new TraceHisAdapter(result));
			}
		}
	}

	/**
	 * Rows use trace_history_item. Child views are cached as tags keyed by their own ids, so
	 * recycled rows skip findViewById.
	 */
	private class TraceHisAdapter extends ArrayAdapter<TraceDetail> {

		public TraceHisAdapter(List<TraceDetail> traces) {
			super(MainActivity.this, R.layout.trace_history_item, traces);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TraceDetail trace = this.getItem(position);
			TextView txtListSeq;
			TextView txtCorp;
			TextView txtMailNo;
			TextView txtRemark;
			TextView txtLatestInfoTime;

			if (null == convertView) {
				convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.trace_history_item, parent, false);

				txtListSeq = (TextView) convertView.findViewById(R.id.txt_list_seq);
				txtCorp = (TextView) convertView.findViewById(R.id.txt_corp);
				txtMailNo = (TextView) convertView.findViewById(R.id.txt_mail_no);
				txtRemark = (TextView) convertView.findViewById(R.id.txt_remark);
				txtLatestInfoTime = (TextView) convertView.findViewById(R.id.txt_latest_info_time);

				convertView.setTag(R.id.txt_list_seq, txtListSeq);
				convertView.setTag(R.id.txt_corp, txtCorp);
				convertView.setTag(R.id.txt_mail_no, txtMailNo);
				convertView.setTag(R.id.txt_remark, txtRemark);
				convertView.setTag(R.id.txt_latest_info_time, txtLatestInfoTime);
			} else {
				txtListSeq = (TextView) convertView.getTag(R.id.txt_list_seq);
				txtCorp = (TextView) convertView.getTag(R.id.txt_corp);
				txtMailNo = (TextView) convertView.getTag(R.id.txt_mail_no);
				txtRemark = (TextView) convertView.getTag(R.id.txt_remark);
				txtLatestInfoTime = (TextView) convertView.getTag(R.id.txt_latest_info_time);
			}
			// The sequence is 1-based: the row at position 0 shows "1".
			txtListSeq.setText(String.valueOf(position + 1));
			txtCorp.setText(trace.getCorp().getName());
			txtMailNo.setText(trace.getMailNo());

			// Both branches set text, color and style because a recycled row keeps whatever the
			// previous row set.
			String remark = trace.getRemark();
			if (!TextUtils.isEmpty(remark)) {
				txtRemark.setText(remark);
				txtRemark.setTextColor(Color.DKGRAY);
				txtRemark.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

			} else {
				txtRemark.setText(R.string.no_remark);
				txtRemark.setTextColor(Color.GRAY);
				txtRemark.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
			}

			// Cleared when there is no latest step, so a recycled row never shows another entry's
			// time.
			TraceStep latestStep = trace.getLatestStep();
			if (latestStep != null) {
				txtLatestInfoTime.setText(latestStep.getT());
			} else {
				txtLatestInfoTime.setText(null);
			}

			return convertView;
		}

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Changes to any other preference key are ignored.
		if (SettingsPreferenceActivity.KEY_MAX_TRACE_HISTORY_NUM.equals(key)) {
			resetTraceHistoryLabel();
			// Reloaded on a later pass, after every listener (AlpApplication trims the history) has run.
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadTraceHistory(false);
				}
			});
		}
	}
}
