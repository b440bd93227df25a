/*
 * Shows the stored details of a waybill in transit as read-only text and lets the user end the
 * transport. onCreate binds the text views inside the search_result container and fills them from
 * shared preferences. The OK button asks for confirmation, then StopInfo posts the waybill code
 * with state "D". On a "Y" reply it stops GPS, finishes the whole task stack and starts
 * MainActivity. Cancel opens TransitStopActivity, and the back area calls onBackPressed.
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
import cknb.seosan.city.main.MainActivity;
import cknb.seosan.city.network.Gpsinfo;
import cknb.seosan.city.network.HttpConnection;
import cknb.seosan.city.transit.stop.TransitStopActivity;
import cknb.seosan.city.utils.AlertView;
import cknb.seosan.city.utils.Preference;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class TransitIngActivity extends Activity {

    /**
     * Holds the activity, set in onCreate; the dialogs and Gpsinfo are built from it, while
     * preference reads use the application context.
     */
    Context context;

    // dialog
    AlertView alertView;

    // layout
    Button okButton, cancelButton;
    RelativeLayout backLayout;
    TextView waybillStateText, waybillCodeText, chemicalNameText, capacityText,
            startLocationText, startLocationDetailText,
            endLocationText, endLocationDetailText,
            transNameText, transCellphoneText;
    /**
     * Container view that the ten detail text views are looked up in.
     */
    View searchResultView;

    // waybill code
    String waybillCode;

    /**
     * Fills the ten text views from preferences and needs setLayout to have run first.
     */
    private void getData() {
        waybillStateText.setText(Preference.getSharePrefrerenceStringData(getApplicationContext(), "waybill_state"));
        waybillCodeText.setText(Preference.getSharePrefrerenceStringData(getApplicationContext(), "waybill_code"));
        transNameText.setText(Preference.getSharePrefrerenceStringData(getApplicationContext(), "trans_name"));
        transCellphoneText.setText(Preference.getSharePrefrerenceStringData(getApplicationContext(), "trans_cellphone"));
        chemicalNameText.setText(Preference.getSharePrefrerenceStringData(getApplicationContext(), "chemical_name"));
        capacityText.setText(Preference.getSharePrefrerenceStringData(getApplicationContext(), "capacity"));
        startLocationText.setText(Preference.getSharePrefrerenceStringData(getApplicationContext(), "start_location"));
        startLocationDetailText.setText(Preference.getSharePrefrerenceStringData(getApplicationContext(), "start_location_detail"));
        endLocationText.setText(Preference.getSharePrefrerenceStringData(getApplicationContext(), "end_location"));
        endLocationDetailText.setText(Preference.getSharePrefrerenceStringData(getApplicationContext(), "end_location_detail"));
    }

    /**
     * The detail views are looked up inside searchResultView, so their ids only need to resolve
     * within that subtree.
     */
    private void setLayout() {
        okButton = findViewById(R.id.btn_tw_ok);
        cancelButton = findViewById(R.id.btn_tw_cancel);
        backLayout = findViewById(R.id.btn_back);
        searchResultView = findViewById(R.id.search_result);
        waybillStateText = searchResultView.findViewById(R.id.txt_waybill_state);
        waybillCodeText = searchResultView.findViewById(R.id.txt_waybill_code);
        chemicalNameText = searchResultView.findViewById(R.id.txt_chemical_name);
        capacityText = searchResultView.findViewById(R.id.txt_capacity);
        startLocationText = searchResultView.findViewById(R.id.txt_start_location);
        startLocationDetailText = searchResultView.findViewById(R.id.txt_start_location_detail);
        endLocationText = searchResultView.findViewById(R.id.txt_end_location);
        endLocationDetailText = searchResultView.findViewById(R.id.txt_end_location_detail);
        transNameText = searchResultView.findViewById(R.id.txt_trans_name);
        transCellphoneText = searchResultView.findViewById(R.id.txt_trans_cellphone);

        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        backLayout.setOnClickListener(clickListener);
    }

    private class StopInfo extends AsyncTask<String, Void, String> {
        @Override
        @SuppressLint("WrongThread")
        protected String doInBackground(String... strings) {
            HttpConnection connection = new HttpConnection(getApplicationContext());
            String response = null;

            // Takes the code from the text view that getData filled from "waybill_code",
            // overwriting the field on every run.
            waybillCode = waybillCodeText.getText().toString();
            try {
                // If encoding throws, the field keeps the raw, unencoded text.
                waybillCode = URLEncoder.encode(waybillCode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = "https://transit.example/app/appChangeStateWB.html";
            // The state sent is fixed at "D"; this task never requests any other state.
            String requestString = "waybill_code=" + waybillCode +
                    "&waybill_state=D";
            response = connection.httpConnectionPostData(url, requestString);

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null response or a reply that is not valid JSON shows no dialog.
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String state = null;
                    try {
                        state = jsonObject.getString("state");
                    } catch (Exception e) {

                    }
                    // A missing "state" leaves state null, which shows the failure dialog.
                    if ("Y".equals(state)) {
                        alertView = new AlertView(context,
                                getString(R.string.trans_end), null, null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // GPS stops first, then finishAffinity closes this
                                        // activity and the ones below it in the task, and
                                        // MainActivity starts as the fresh screen.
                                        stopGpsUpdate();
                                        alertView.dismiss();
                                        finishAffinity();

                                        Intent intent = new Intent(TransitIngActivity.this, MainActivity.class);
                                        startActivity(intent);
                                    }
                                }, null);
                        alertView.show();
                    } else {
                        // The failure text is a literal string here, unlike the success text,
                        // which comes from a string resource.
                        alertView = new AlertView(context,
                                "운송하차 실패", null, null,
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
            switch (v.getId()) {
                case R.id.btn_tw_ok:
                    // Two-button dialog: the first listener confirms and the second cancels. The
                    // request only runs after the user confirms, with the dialog dismissed first.
                    alertView = new AlertView(context,
                            getString(R.string.trans_end_check), null, null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertView.dismiss();
                                    new StopInfo().execute();
                                }
                            }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertView.dismiss();
                        }
                    });
                    alertView.show();
                    break;

                case R.id.btn_tw_cancel:
                    // Opens the next screen without finishing this one, so pressing back returns
                    // here.
                    Intent intent = new Intent(TransitIngActivity.this, TransitStopActivity.class);
                    startActivity(intent);
                    break;

                case R.id.btn_back:
                    onBackPressed();
                    break;
            }
        }
    };


    /**
     * Builds a new Gpsinfo from the activity and calls stopUsingGPS on it.
     */
    private void stopGpsUpdate() {
        Gpsinfo gps = new Gpsinfo(context);
        gps.stopUsingGPS();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_ing);

        context = this;
        setLayout();
        getData();
    }

    /**
     * Touches that no view consumes hide the keyboard using the back area's window token, and
     * returning true marks the event as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm;
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(backLayout.getWindowToken(), 0);
        return true;
    }
}
