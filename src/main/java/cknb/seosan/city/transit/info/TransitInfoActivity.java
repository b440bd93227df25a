/*
 * Shows the details of one waybill. On every resume, CodeInfo posts the waybill code stored in
 * shared preferences to the lookup endpoint and copies each JSON member into a field. It then
 * passes the state and transporter values through CleanCode, and when the reply's state is "Y",
 * getData writes the fields into the text views. Tapping the update button makes setData save the
 * displayed values plus chemicalSeq to shared preferences, and only then is
 * TransitInfoUpdateActivity started. Preferences thus carry data both ways: they supply the code
 * to look up and they hold the current record for the next screen.
 */
package cknb.seosan.city.transit.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cknb.seosan.city.R;
import cknb.seosan.city.network.HttpConnection;
import cknb.seosan.city.transit.CleanCode;
import cknb.seosan.city.utils.Preference;
import cknb.seosan.city.utils.PrintLog;

import org.json.JSONObject;

public class TransitInfoActivity extends Activity {

    Context context;
    RelativeLayout backLayout;
    Button updateButton;

    View searchResult;
    TextView waybillStateView, waybillCodeView, chemicalNameView, capacityView, startLocationView, startLocationDetailView, endLocationView, endLocationDetailView, transNameView, transCellphoneView;
    /**
     * CodeInfo.onPostExecute fills these from the latest reply. Each one is null when its JSON
     * member is missing, and each keeps its value across reloads until the next reply overwrites
     * it.
     */
    String stateCode, errorMessage, waybillSeq, orgName, chemicalSeq, chemicalName, startLocation, startLocationDetail, endLocation, endLocationDetail, capacity, createdAt, startAt, endAt, waybillCode, waybillState, transporterName, transporterCellphone;
    CleanCode cleanCode;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.btn_back:
                    onBackPressed();
                    break;
                case R.id.btn_update:
                    Intent intent = new Intent(TransitInfoActivity.this, TransitInfoUpdateActivity.class);
                    // setData runs before startActivity so the values are already stored when the
                    // next screen is launched.
                    setData();
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Runs only after a reply whose state is "Y", copying the parsed fields into their views.
     */
    private void getData() {
        waybillStateView.setText(waybillState);
        waybillCodeView.setText(waybillCode);
        chemicalNameView.setText(chemicalName);
        capacityView.setText(capacity);
        startLocationView.setText(startLocation);
        startLocationDetailView.setText(startLocationDetail);
        endLocationView.setText(endLocation);
        endLocationDetailView.setText(endLocationDetail);
        transNameView.setText(transporterName);
        transCellphoneView.setText(transporterCellphone);

        // Compares the displayed text, which is the state after CleanCode.trans_state, so the
        // button shows only when that converted value is exactly "운송대기". Any other value hides it.
        if ("운송대기".equals(waybillStateView.getText().toString())) {
            updateButton.setVisibility(View.VISIBLE);
        } else {
            updateButton.setVisibility(View.GONE);
        }
    }

    /**
     * Stores what the views currently show rather than the fields. The exception is chemical_seq,
     * which has no view and comes from the field.
     */
    private void setData() {
        Preference.putSharePrefrerenceStringData(context, "waybill_state", waybillStateView.getText().toString());
        Preference.putSharePrefrerenceStringData(context, "waybill_code", waybillCodeView.getText().toString());
        Preference.putSharePrefrerenceStringData(context, "chemical_name", chemicalNameView.getText().toString());
        Preference.putSharePrefrerenceStringData(context, "chemical_seq", chemicalSeq);
        Preference.putSharePrefrerenceStringData(context, "capacity", capacityView.getText().toString());
        Preference.putSharePrefrerenceStringData(context, "start_location", startLocationView.getText().toString());
        Preference.putSharePrefrerenceStringData(context, "start_location_detail", startLocationDetailView.getText().toString());
        Preference.putSharePrefrerenceStringData(context, "end_location", endLocationView.getText().toString());
        Preference.putSharePrefrerenceStringData(context, "end_location_detail", endLocationDetailView.getText().toString());
        Preference.putSharePrefrerenceStringData(context, "trans_name", transNameView.getText().toString());
        Preference.putSharePrefrerenceStringData(context, "trans_cellphone", transCellphoneView.getText().toString());
    }

    private void setLayout() {
        updateButton = findViewById(R.id.btn_update);
        backLayout = findViewById(R.id.btn_back);

        // The detail text views sit inside the search_result view, so they are looked up through
        // it.
        searchResult = findViewById(R.id.search_result);
        waybillStateView = searchResult.findViewById(R.id.txt_waybill_state);
        waybillCodeView = searchResult.findViewById(R.id.txt_waybill_code);
        chemicalNameView = searchResult.findViewById(R.id.txt_chemical_name);
        capacityView = searchResult.findViewById(R.id.txt_capacity);
        startLocationView = searchResult.findViewById(R.id.txt_start_location);
        startLocationDetailView = searchResult.findViewById(R.id.txt_start_location_detail);
        endLocationView = searchResult.findViewById(R.id.txt_end_location);
        endLocationDetailView = searchResult.findViewById(R.id.txt_end_location_detail);
        transNameView = searchResult.findViewById(R.id.txt_trans_name);
        transCellphoneView = searchResult.findViewById(R.id.txt_trans_cellphone);

        backLayout.setOnClickListener(clickListener);
        updateButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_info);
        context = this;
        cleanCode = new CleanCode();

        setLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first resume after onCreate and again on each return to this screen, such as
        // coming back from the update screen, so the details are fetched from the server again
        // each time.
        new CodeInfo().execute();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 키보드 내리기
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view's token identifies the window. Returning true consumes touches that no child
        // view handled.
        mgr.hideSoftInputFromWindow(backLayout.getWindowToken(), 0);
        return true;
    }

    private class CodeInfo extends AsyncTask {
        @Override
        @SuppressLint("WrongThread")
        protected String doInBackground(Object[] objects) {

            String result = null;
            HttpConnection httpConnection = new HttpConnection(context);
            // The code comes from the "waybill_code" preference, which TransitInfoSearchActivity
            // sets before it starts this screen.
            result = httpConnection.httpConnectionPostData("https://api.example/app/appGetWBbyWBcode.html", "waybill_code=" + Preference.getSharePrefrerenceStringData(context, "waybill_code"));

            PrintLog.PrintDebug("waybill_code : ", result);

            return result;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            // A null reply leaves both the fields and the views as they were.
            if (object != null) {

                try {
                    JSONObject rootJsonObject = new JSONObject((String) object);

                    // Each member is read in its own try, because getString throws for a missing
                    // key. This way only that one field becomes null and the remaining members are
                    // still read.
                    try {
                        stateCode = rootJsonObject.getString("state");
                    } catch (Exception e) {
                        stateCode = null;
                    }

                    try {
                        // The key is spelled "erorr" here, so errorMessage is set only if the
                        // reply uses that same spelling.
                        errorMessage = rootJsonObject.getString("erorr");
                    } catch (Exception e) {
                        errorMessage = null;
                    }

                    try {
                        waybillSeq = rootJsonObject.getString("waybill_seq");
                    } catch (Exception e) {
                        waybillSeq = null;
                    }

                    try {
                        orgName = rootJsonObject.getString("org_name");
                    } catch (Exception e) {
                        orgName = null;
                    }

                    try {
                        chemicalSeq = rootJsonObject.getString("chemical_seq");
                    } catch (Exception e) {
                        chemicalSeq = null;
                    }

                    try {
                        chemicalName = rootJsonObject.getString("chemical_name");
                    } catch (Exception e) {
                        chemicalName = null;
                    }

                    try {
                        startLocation = rootJsonObject.getString("start_location");
                    } catch (Exception e) {
                        startLocation = null;
                    }

                    try {
                        startLocationDetail = rootJsonObject.getString("start_location_detail");
                    } catch (Exception e) {
                        startLocationDetail = null;
                    }

                    try {
                        endLocation = rootJsonObject.getString("end_location");
                    } catch (Exception e) {
                        endLocation = null;
                    }

                    try {
                        endLocationDetail = rootJsonObject.getString("end_location_detail");
                    } catch (Exception e) {
                        endLocationDetail = null;
                    }

                    try {
                        capacity = rootJsonObject.getString("capacity");
                    } catch (Exception e) {
                        capacity = null;
                    }

                    try {
                        createdAt = rootJsonObject.getString("created_at");
                    } catch (Exception e) {
                        createdAt = null;
                    }

                    try {
                        startAt = rootJsonObject.getString("start_at");
                    } catch (Exception e) {
                        startAt = null;
                    }

                    try {
                        endAt = rootJsonObject.getString("end_at");
                    } catch (Exception e) {
                        endAt = null;
                    }

                    try {
                        waybillCode = rootJsonObject.getString("waybill_code");
                    } catch (Exception e) {
                        waybillCode = null;
                    }

                    try {
                        waybillState = rootJsonObject.getString("waybill_state");
                    } catch (Exception e) {
                        waybillState = null;
                    }

                    try {
                        transporterName = rootJsonObject.getString("transporter_name");
                    } catch (Exception e) {
                        transporterName = null;
                    }

                    try {
                        transporterCellphone = rootJsonObject.getString("transporter_cellphone");
                    } catch (Exception e) {
                        transporterCellphone = null;
                    }

                    // The raw state is converted before display, and getData's visibility check
                    // compares against this converted value.
                    waybillState = cleanCode.trans_state(waybillState);

                    // Only the transporter fields pass through trans_null. The other text fields
                    // reach the views as they came in the reply.
                    transporterName = cleanCode.trans_null(transporterName);
                    transporterCellphone = cleanCode.trans_null(transporterCellphone);


                    // Views update only when state is "Y", and any other value leaves them showing
                    // earlier data. A reply without "state" leaves stateCode null, so equals
                    // throws a NullPointerException, which the outer catch prints.
                    if (stateCode.equals("Y")) {
                        getData();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
