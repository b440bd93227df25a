/*
 * Shows the stored details of a waybill in editable fields, lets the user pick a new chemical and
 * new start and end addresses through separate picker screens, and posts the edited form to the
 * server. onCreate binds the views first and then getData fills them from shared preferences.
 * Picker results come back through onActivityResult, which writes into the text fields and into
 * chemicalSeq. The update button checks that three fields are filled before running TransInfo off
 * the main thread. On a "Y" state reply, TransInfo stores the shown waybill code in preferences
 * and closes the screen.
 */
package cknb.seosan.city.transit.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cknb.seosan.city.R;
import cknb.seosan.city.network.HttpConnection;
import cknb.seosan.city.utils.AlertView;
import cknb.seosan.city.utils.Preference;
import cknb.seosan.city.utils.PrintLog;
import cknb.seosan.city.webview.AddressActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class TransitInfoUpdateActivity extends Activity {

    // search address
    private static final int SEARCH_ADDRESS_ACTIVITY_START = 10000;
    /**
     * These request codes, together with the start-address code above, are matched in
     * onActivityResult to tell which picker returned, so all three must stay distinct.
     */
    private static final int SEARCH_ADDRESS_ACTIVITY_END = 10001;
    private static final int SEARCH_CHEMICAL = 10002;

    /**
     * Holds the activity itself, assigned in onCreate before any view setup; preferences, the
     * connection and every dialog use it.
     */
    Context context;

    // layout
    EditText chemicalNameEdit, capacityEdit, startAddrEdit, startAddrDetailEdit, endAddrEdit, endAddrDetailEdit;
    TextView waybillStateText, waybillCodeText, transNameText, transCellphoneText;
    Button updateButton, chemicalButton, addressStartButton, addressEndButton;
    RelativeLayout backLayout;
    /**
     * Sequence of the selected chemical. It is loaded from preferences, replaced when the chemical
     * picker returns one, and sent as chemical_seq without URL-encoding.
     */
    String chemicalSeq;

    // dialog
    AlertView alertView;

    /**
     * Reads eleven preference keys: ten go into views and chemical_seq goes into the field. It
     * relies on setLayout having run first, since every view field is null until then.
     */
    private void getData() {
        chemicalNameEdit.setText(Preference.getSharePrefrerenceStringData(context, "chemical_name"));
        chemicalSeq = Preference.getSharePrefrerenceStringData(context, "chemical_seq");
        capacityEdit.setText(Preference.getSharePrefrerenceStringData(context, "capacity"));
        startAddrEdit.setText(Preference.getSharePrefrerenceStringData(context, "start_location"));
        startAddrDetailEdit.setText(Preference.getSharePrefrerenceStringData(context, "start_location_detail"));
        endAddrEdit.setText(Preference.getSharePrefrerenceStringData(context, "end_location"));
        endAddrDetailEdit.setText(Preference.getSharePrefrerenceStringData(context, "end_location_detail"));
        waybillStateText.setText(Preference.getSharePrefrerenceStringData(context, "waybill_state"));
        waybillCodeText.setText(Preference.getSharePrefrerenceStringData(context, "waybill_code"));
        transNameText.setText(Preference.getSharePrefrerenceStringData(context, "trans_name"));
        transCellphoneText.setText(Preference.getSharePrefrerenceStringData(context, "trans_cellphone"));
    }

    /**
     * Writes back only the waybill code currently shown; the edited chemical, capacity and address
     * values are not stored here.
     */
    private void setData() {
        Preference.putSharePrefrerenceStringData(context, "waybill_code", waybillCodeText.getText().toString());
    }

    /**
     * All five clickable views share one listener that switches on the view id, so a new button
     * also needs its own case in clickListener.
     */
    private void setLayout() {
        chemicalNameEdit = findViewById(R.id.chemical_name);
        capacityEdit = findViewById(R.id.capacity);
        startAddrEdit = findViewById(R.id.start_addr);
        startAddrDetailEdit = findViewById(R.id.start_addr_detail);
        endAddrEdit = findViewById(R.id.end_addr);
        endAddrDetailEdit = findViewById(R.id.end_addr_detail);
        waybillStateText = findViewById(R.id.waybill_state);
        waybillCodeText = findViewById(R.id.waybill_code);
        transNameText = findViewById(R.id.trans_name);
        transCellphoneText = findViewById(R.id.trans_cellphone);
        backLayout = findViewById(R.id.btn_back);
        updateButton = findViewById(R.id.btn_update);
        chemicalButton = findViewById(R.id.btn_chemical);
        addressStartButton = findViewById(R.id.btn_address_start);
        addressEndButton = findViewById(R.id.btn_address_end);

        chemicalButton.setOnClickListener(clickListener);
        addressStartButton.setOnClickListener(clickListener);
        addressEndButton.setOnClickListener(clickListener);
        backLayout.setOnClickListener(clickListener);
        updateButton.setOnClickListener(clickListener);
    }

    // input info update process
    private class TransInfo extends AsyncTask<String, Void, String> {
        /**
         * Builds a form-encoded body from preferences and the current field texts, then posts it.
         * The strings parameter is never read, which is why execute is called with no arguments.
         */
        @Override
        @SuppressLint("WrongThread")
        protected String doInBackground(String... strings) {
            HttpConnection connection = new HttpConnection(context);
            String response = null;
            // Starts empty, so if UTF-8 encoding throws, the empty body is still posted below.
            String requestString = "";

            try {
                // The waybill code and chemicalSeq are sent as they are, while the six
                // user-editable texts are URL-encoded. For example, a capacity of "10 t" is sent
                // as "10+t".
                requestString = "waybill_code=" + Preference.getSharePrefrerenceStringData(context, "waybill_code") +
                        "&chemical_name=" + URLEncoder.encode(chemicalNameEdit.getText().toString(), "UTF-8") +
                        "&chemical_seq=" + chemicalSeq +
                        "&capacity=" + URLEncoder.encode(capacityEdit.getText().toString(), "UTF-8") +
                        "&start_location=" + URLEncoder.encode(startAddrEdit.getText().toString(), "UTF-8") +
                        "&start_location_detail=" + URLEncoder.encode(startAddrDetailEdit.getText().toString(), "UTF-8") +
                        "&end_location=" + URLEncoder.encode(endAddrEdit.getText().toString(), "UTF-8") +
                        "&end_location_detail=" + URLEncoder.encode(endAddrDetailEdit.getText().toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String url = "https://transit.example/app/appModifybyWB.html";
            response = connection.httpConnectionPostData(url, requestString);
            PrintLog.PrintDebug("waybill_code : ", response);
            return response;
        }

        /**
         * Runs on the UI thread. A null response shows no dialog at all, and a reply that is not
         * valid JSON is caught below, so it also shows nothing.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String state = null;
                    try {
                        // A missing "state" key leaves state null, which shows the failure dialog.
                        state = jsonObject.getString("state");
                    } catch (Exception e) {

                    }
                    // Only the exact string "Y" counts as success; "y", "N" or a null state all
                    // take the failure branch.
                    if ("Y".equals(state)) {
                        alertView = new AlertView(context,
                                getString(R.string.trans_update_success), null, null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertView.dismiss();
                                        // Saves the code before finish so that preferences hold
                                        // the waybill code this screen displayed.
                                        setData();
                                        finish();
                                    }
                                }, null);
                        alertView.show();
                    } else {
                        alertView = new AlertView(context,
                                getString(R.string.trans_update_failed), null, null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertView.dismiss();

                                    }
                                }, null);
                        alertView.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.btn_address_start:
                    intent = new Intent(TransitInfoUpdateActivity.this, AddressActivity.class);
                    startActivityForResult(intent, SEARCH_ADDRESS_ACTIVITY_START);
                    break;

                case R.id.btn_address_end:
                    intent = new Intent(TransitInfoUpdateActivity.this, AddressActivity.class);
                    startActivityForResult(intent, SEARCH_ADDRESS_ACTIVITY_END);
                    break;

                case R.id.btn_chemical:
                    intent = new Intent(TransitInfoUpdateActivity.this, ChemicalSearchActivity.class);
                    startActivityForResult(intent, SEARCH_CHEMICAL);
                    break;

                case R.id.btn_update:
                    // trim makes whitespace-only input count as empty; for example, a capacity of
                    // "  " has a trimmed length of 0 and opens the reminder dialog. The chemical
                    // name and the two main address fields are not checked here.
                    if (capacityEdit.getText().toString().trim().length() == 0
                            || startAddrDetailEdit.getText().toString().trim().length() == 0
                            || endAddrDetailEdit.getText().toString().trim().length() == 0) {
                        alertView = new AlertView(context,
                                getString(R.string.all_info), null, null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertView.dismiss();
                                    }
                                }, null);
                        alertView.show();
                    } else {
                        // A new task instance is created on every tap, because an AsyncTask can be
                        // executed only once.
                        new TransInfo().execute();
                    }
                    break;


                case R.id.btn_back:
                    onBackPressed();
                    break;
            }
        }
    };

    /**
     * When a touch lands outside the focused view's visible rectangle, this hides the soft
     * keyboard and clears focus. The event is then still passed to super, so the touched view
     * receives it as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View focusView = getCurrentFocus();
        if (focusView != null) {
            Rect rect = new Rect();
            focusView.getGlobalVisibleRect(rect);
            int x = (int) ev.getX(), y = (int) ev.getY();
            if (!rect.contains(x, y)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                focusView.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case SEARCH_ADDRESS_ACTIVITY_START:
                if (resultCode == RESULT_OK) {
                    String address = intent.getExtras().getString("data");

                    if (null != address)
                        startAddrEdit.setText(address);
                }
                break;
            case SEARCH_ADDRESS_ACTIVITY_END:
                if (resultCode == RESULT_OK) {
                    String address = intent.getExtras().getString("data");

                    if (null != address) {
                        endAddrEdit.setText(address);
                    }
                }
                break;
            case SEARCH_CHEMICAL:
                if (resultCode == RESULT_OK) {
                    String chemicalName = intent.getExtras().getString("data");
                    // The name and the sequence are applied separately, so each one changes only
                    // if its own extra is present.
                    String chemicalSeq1 = intent.getExtras().getString("data1");

                    if (null != chemicalName) {
                        chemicalNameEdit.setText(chemicalName);
                    }
                    if (null != chemicalSeq1) {
                        chemicalSeq = chemicalSeq1;
                    }
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_info_update);

        // Assigned before setLayout and getData, because both read preferences through this
        // context.
        context = this;

        setLayout();
        getData();

    }

    /**
     * Only calls super, so fields are not reloaded when the screen returns to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

}
