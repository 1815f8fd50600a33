/*
 * Shows one parcel trace (carrier, mail number, remark, latest step and the full step list) and
 * lets the user refresh it from the trace API, edit its remark, delete it, copy the number or dial
 * the carrier. The record arrives as an intent extra. In search mode a stored copy with the same
 * corp code and mail number replaces it, and a TraceTask fetch starts at once. TraceTask runs the
 * API call off the main thread, then stores the result through saveTrace, or may store the empty
 * record when nothing is found; each store, remark update or delete sets RES_CODE_CHANGED.
 * fillData posts the screen update to the handler, so it reads whatever traceDetail holds when it
 * runs.
 */
package com.alibaba.alp.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.alp.android.api.AlpTraceApiClient;
import com.alibaba.alp.android.dao.TraceDao;
import com.alibaba.alp.android.pojo.TraceDetail;
import com.alibaba.alp.android.pojo.TraceResult;
import com.alibaba.alp.android.pojo.TraceStep;
import com.alibaba.alp.android.template.AbstractListActivity;
import com.alibaba.alp.android.util.ActivityUtil;
import com.alibaba.alp.android.util.Constants;

import java.util.List;

public class TraceDetailActivity extends AbstractListActivity {

    private static final String TAG = TraceDetailActivity.class.getSimpleName();
    /**
     * Dialog id for the phone chooser. The other dialogs use the menu item ids
     * R.id.menu_edit_remark and R.id.menu_delete as their dialog ids, so this value has to differ
     * from both for the switch in onCreateDialog to pick the right case.
     */
    private static final int DIALOG_ID_PHONE_LIST = 20;
    /**
     * Result code set whenever stored data changes (save, remark update, delete) so the calling
     * activity can tell it has to reload; otherwise the default result stands.
     */
    public static final int RES_CODE_CHANGED = 100;

    private TextView txtCorp;
    private TextView txtMailNo;
    private TextView txtRemark;
    private TextView txtLatestInfo;
    private TextView txtLatestInfoTime;
    /** 拨打电话的容器，当且仅当corp phones不为空时显示 */
    private ViewGroup viewCallPhone;

    /**
     * The record shown here. It is replaced in onCreate by a stored copy in search mode, and
     * changed in place by TraceTask and by the remark dialog.
     */
    private TraceDetail traceDetail;
    private TraceDao traceDao;
    /**
     * Created during construction on the main thread, so runnables posted to it run on the UI
     * thread after the current callback returns.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.trace_detail);
        ActivityUtil.setActivityTitle(this, R.string.trace_detail_title);
        ActivityUtil.initTitleLeftBtn(this, R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ActivityUtil.initTitleRightBtn(this, R.string.refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshDetail();
            }
        });
        txtRemark = (TextView) findViewById(R.id.txt_remark);
        txtCorp = (TextView) findViewById(R.id.txt_corp);
        txtMailNo = (TextView) findViewById(R.id.txt_mail_no);
        txtLatestInfo = (TextView) findViewById(R.id.txt_latest_info);
        txtLatestInfoTime = (TextView) findViewById(R.id.txt_latest_info_time);
        viewCallPhone = (ViewGroup) findViewById(R.id.view_call_phone);
        Button btnCallPhone = (Button) findViewById(R.id.btn_call_phone);

        findViewById(R.id.btn_edit_remark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in the menus, only a saved record has an id to update.
                if (traceDetail.isSaved()) {
                    showDialog(R.id.menu_edit_remark);
                }
            }
        });
        // Shared by the call row and its button. One number is dialed straight away, several open
        // the chooser dialog, and a null or empty list does nothing.
        View.OnClickListener callPhoneClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<String> phones = traceDetail.getCorp().getPhones();
                if (phones == null || phones.isEmpty()) {
                    return;
                }
                if (phones.size() == 1) {
                    dial(phones.get(0));
                } else {
                    showDialog(DIALOG_ID_PHONE_LIST);
                }
            }
        };
        viewCallPhone.setOnClickListener(callPhoneClickListener);
        btnCallPhone.setOnClickListener(callPhoneClickListener);
        // A long press on the detail view opens the context menu for remark editing and copying
        // the mail number.
        registerForContextMenu(findViewById(R.id.view_trace_detail));
        traceDao = ((AlpApplication) getApplication()).getTraceDao();

        Intent intent = getIntent();
        // The caller has to pass a TraceDetail under "traceDetail"; the code below reads its corp
        // and mail number without null checks.
        traceDetail = (TraceDetail) intent.getSerializableExtra("traceDetail");
        boolean search = intent.getBooleanExtra("search", false);
        // In search mode the lookup uses corp code plus mail number, so searching the same parcel
        // again reuses the stored record with its id and remark before the refresh starts.
        if (search) {
            TraceDetail existTrace =
                    traceDao.findByCorpCodeAndMailNo(traceDetail.getCorp().getCode(), traceDetail.getMailNo());
            // 若已存储，则用存储的，否则显示空的等待加载
            if (existTrace != null) {
                traceDetail = existTrace;
            }
            refreshDetail();
        }
        // Runs after refreshDetail has only started the task, so the posted update shows the
        // stored or empty record until the task's saveTrace calls fillData again.
        fillData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.trace_detail_opt, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem deleteMenu = menu.findItem(R.id.menu_delete);
        MenuItem editRemarkMenu = menu.findItem(R.id.menu_edit_remark);
        // Delete and remark edit both need the database id, which exists only once the record is
        // saved.
        if (traceDetail.isSaved()) {
            deleteMenu.setEnabled(true);
            editRemarkMenu.setEnabled(true);
        } else {
            deleteMenu.setEnabled(false);
            editRemarkMenu.setEnabled(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.menu_edit_remark:
            showDialog(R.id.menu_edit_remark);
            break;
        case R.id.menu_back:
            finish();
            break;
        case R.id.menu_delete:
            showDialog(R.id.menu_delete);
            break;
        case R.id.menu_refresh:
            refreshDetail();
            break;
        default:
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.trace_detail_ctx, menu);
        // The item is disabled rather than removed, and copying the number works either way.
        if (!traceDetail.isSaved()) {
            menu.findItem(R.id.menu_edit_remark).setEnabled(false);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.menu_edit_remark:
            showDialog(R.id.menu_edit_remark);
            break;
        case R.id.menu_copy_mail_no:
            ClipboardManager clipboard =
                    (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Only the mail number goes to the clipboard, through the android.text
            // ClipboardManager.
            clipboard.setText(traceDetail.getMailNo());
            ActivityUtil.makeTextCenter(this, R.string.copy_success);
            break;
        default:
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        switch (id) {
        case DIALOG_ID_PHONE_LIST:
            final List<String> phones = traceDetail.getCorp().getPhones();
            result =
                    new AlertDialog.Builder(this).setTitle(R.string.choose_phone_number)
                            .setItems(getFormattedPhones(phones), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dial(phones.get(which));
                                    dialog.dismiss();
                                }
                            }).create();
            break;
        case R.id.menu_edit_remark:
            View v = LayoutInflater.from(this).inflate(R.layout.edit_remark_dialog, null);
            final EditText editRemark = (EditText) v.findViewById(R.id.edit_remark);
            editRemark.setText(traceDetail.getRemark());
            result =
                    new AlertDialog.Builder(this).setView(v).setTitle(R.string.edit_remark)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The trimmed text updates the in-memory record first, and
                                    // saveRemark then writes it by id.
                                    traceDetail.setRemark(editRemark.getText().toString().trim());
                                    saveRemark();
                                    ActivityUtil.makeTextCenter(TraceDetailActivity.this,
                                            R.string.save_success);
                                }
                            }).setNegativeButton(R.string.cancel, null).create();
            break;
        case R.id.menu_delete:
            result =
                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.attention)
                            .setMessage(R.string.delete_confirm)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes the row by id, reports the change to the caller and
                                    // closes the screen, since nothing is left to show.
                                    traceDao.deleteById(traceDetail.getId());
                                    ActivityUtil.makeTextCenter(TraceDetailActivity.this,
                                            R.string.delete_success);
                                    setResult(RES_CODE_CHANGED);
                                    finish();
                                }
                            }).setNegativeButton(R.string.cancel, null).create();
            break;
        default:
            result = super.onCreateDialog(id);
        }
        return result;
    }

    private void dial(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in, and the user still places the
        // call.
        startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + phone)));
    }
    /**
     * Returns an array of the same length and order as phones (two numbers give a two-item array),
     * so chooser positions map back to the list.
     */
    private String[] getFormattedPhones(List<String> phones) {
        int size = phones.size();
        String[] formattedPhones = new String[size];
        for (int i = 0; i < size; i++) {
            formattedPhones[i] = PhoneNumberUtils.formatNumber(phones.get(i));
        }
        return formattedPhones;
    }

    private void refreshDetail() {
        // Argument order matters: TraceTask reads params[0] as the mail number and params[1] as
        // the corp code. Each call starts a new task with its own progress dialog.
        new TraceTask().execute(traceDetail.getMailNo(), traceDetail.getCorp().getCode());
    }

    private void fillData() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final TraceDetail trace = traceDetail;
                txtCorp.setText(trace.getCorp().getName());
                txtMailNo.setText(trace.getMailNo());
                txtRemark.setText(trace.getRemark());
                // With no latest step, no adapter is set and the latest-info fields keep whatever
                // text they already had.
                TraceStep latestStep = trace.getLatestStep();
                if (latestStep != null) {
                    txtLatestInfo.setText(latestStep.getR());
                    txtLatestInfoTime.setText(latestStep.getT());
                    setListAdapter(new TraceStepAdapter(trace.getSteps()));
                }
                // The time row is hidden whenever its current text is blank after trimming, and
                // shown again once a step has filled it.
                if ("".equals(txtLatestInfoTime.getText().toString().trim())) {
                    txtLatestInfoTime.setVisibility(View.GONE);
                } else {
                    txtLatestInfoTime.setVisibility(View.VISIBLE);
                }
                List<String> phones = trace.getCorp().getPhones();
                // Only the hiding case is handled here; a list with at least one phone leaves the
                // row's visibility as it is.
                if (phones == null || phones.isEmpty()) {
                    viewCallPhone.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Runs when a fetch finds nothing or fails. It stores the record without steps only if it is
     * not stored yet and the user setting asks to keep history even when nothing was found.
     */
    private void saveEmptyTraceIfNotSaved() {
        if (!traceDetail.isSaved()
                && SettingsPreferenceActivity.saveTraceHistoryEvenIfNotFound(this)) {
            saveTrace();
        }
    }

    /**
     * Saving and then calling fillData keeps the screen in step with what was stored, and
     * setResult tells the caller its list changed.
     */
    private void saveTrace() {
        traceDao.save(traceDetail);
        setResult(RES_CODE_CHANGED);
        fillData();
    }

    private void saveRemark() {
        // Needs the id, which only a saved record has, as the menu and button checks enforce. The
        // text view is refreshed through the handler, in the same way as fillData.
        traceDao.updateRemark(traceDetail.getId(), traceDetail.getRemark());
        setResult(RES_CODE_CHANGED);
        handler.post(new Runnable() {
            @Override
            public void run() {
                txtRemark.setText(traceDetail.getRemark());
            }
        });
    }

    /**
     * Takes the mail number and corp code, reports a network error as a progress string, and
     * returns null on failure.
     */
    private class TraceTask extends AsyncTask<String, String, TraceResult> {

        ProgressDialog pd;
        /**
         * Set in the background on any exception. It makes onPostExecute skip the not-found
         * branch, because the error path has already warned and stored through onProgressUpdate.
         */
        boolean error;

        @Override
        protected TraceResult doInBackground(String... params) {
            TraceResult result = null;
            try {
                tracker.trackEvent("InvokeTraceApi", params[1], "Trace", 1);
                result = AlpTraceApiClient.trace(params[0], params[1], TraceDetailActivity.this);
            } catch (Exception e) {
                tracker.trackEvent("InvokeTraceApi", params[1], "Error", 1);
                error = true;
                String message = getString(R.string.network_error);
                Log.e(TAG, message, e);
                // Hands the message to onProgressUpdate, which runs on the UI thread where the
                // toast and the database save happen.
                publishProgress(message);
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            // Reset before the run so the not-found branch depends only on this execution.
            error = false;
            pd = new ProgressDialog(TraceDetailActivity.this);
            pd.setMessage(getText(R.string.wait_searching));
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog cancels the task. A cancelled AsyncTask gets
                    // onCancelled instead of onPostExecute, so nothing is stored in that case.
                    cancel(true);
                }
            });
            pd.show();
        }

        @Override
        protected void onPostExecute(TraceResult result) {
            String corpCode = traceDetail.getCorp().getCode();
            // Only TRACE_SUCCESS_CODE counts as found. Only then are the steps replaced and the record
            // saved, which also updates the screen through fillData.
            if (result != null && Constants.TRACE_SUCCESS_CODE.equals(result.getStatus())) {
                tracker.trackEvent("InvokeTraceApi", corpCode, "Success", 1);
                traceDetail.setSteps(result.getData());
                saveTrace();
            } else {
                // 拿不到快递时也需要保存
                if (!error) {
                    tracker.trackEvent("InvokeTraceApi", corpCode, "Fail", 1);
                    ActivityUtil.makeTextCenter(TraceDetailActivity.this, R.string.no_trace_info);
                    saveEmptyTraceIfNotSaved();
                }
            }
            // Dismissed on both paths that reach onPostExecute.
            pd.dismiss();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // The only caller passes a single network-error message, so this shows it and applies
            // the same store-if-not-found rule as the not-found branch.
            if (values != null && values.length > 0) {
                ActivityUtil.makeTextCenter(TraceDetailActivity.this, values[0]);
                saveEmptyTraceIfNotSaved();
            }
        }

    }

    /**
     * Lists every step in the order given, using the two-line row layout.
     */
    private class TraceStepAdapter extends ArrayAdapter<TraceStep> {

        public TraceStepAdapter(List<TraceStep> steps) {
            super(TraceDetailActivity.this, R.layout.trace_detal_item, steps);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TraceStep step = getItem(position);
            TextView txtStepTime;
            TextView txtStepInfo;
            // 优化
            if (convertView == null) {
                convertView =
                        LayoutInflater.from(getContext()).inflate(R.layout.trace_detal_item,
                                parent, false);
                txtStepTime = (TextView) convertView.findViewById(R.id.txt_step_time);
                txtStepInfo = (TextView) convertView.findViewById(R.id.txt_step_info);
                // 塞进tag，不然效果不大
                convertView.setTag(R.id.txt_step_time, txtStepTime);
                convertView.setTag(R.id.txt_step_info, txtStepInfo);
            } else {
                txtStepTime = (TextView) convertView.getTag(R.id.txt_step_time);
                txtStepInfo = (TextView) convertView.getTag(R.id.txt_step_info);
            }
            txtStepTime.setText(step.getT());
            txtStepInfo.setText(step.getR());
            // For example, with 5 steps only position 4 gets link blue and dark gray. Colors are
            // set in both branches because a recycled row may still carry the other style.
            if (position == getCount() - 1) {
                txtStepTime.setTextColor(getResources().getColor(R.color.text_color_link_blue));
                txtStepInfo.setTextColor(Color.DKGRAY);
            } else {
                txtStepTime.setTextColor(getResources().getColor(R.color.text_color_light_blue));
                txtStepInfo.setTextColor(Color.GRAY);
            }
            return convertView;
        }

    }
}
