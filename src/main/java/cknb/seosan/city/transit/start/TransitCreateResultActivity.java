/*
 * Shows the transporter's waiting waybill and lets them start or delete the transit. On create,
 * the views are bound and TransitData posts the stored user_seq to the server. The JSON reply
 * becomes a map of numbered rows, and dataSetting fills the text views from rows whose
 * waybill_state is R and whose db_state is not D. Start asks for confirmation, checks fine
 * location permission, then runs StateInfo with "1" (state I). Delete runs "2", and after the
 * success dialog it runs "3" (state C). StateInfo and TraceInfo read the waybill code from its
 * text view, so they rely on dataSetting having filled it first.
 */
package cknb.seosan.city.transit.start;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cknb.seosan.city.R;
import cknb.seosan.city.main.MainActivity;
import cknb.seosan.city.network.ConfigURL;
import cknb.seosan.city.network.Gpsinfo;
import cknb.seosan.city.network.HttpConnection;
import cknb.seosan.city.utils.AlertView;
import cknb.seosan.city.utils.PermissionDialog;
import cknb.seosan.city.utils.Preference;
import cknb.seosan.city.utils.PrintLog;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TransitCreateResultActivity extends Activity {
    /**
     * One shared reference for every dialog: each new AlertView replaces it, and the click
     * handlers dismiss through this field, so they act on the most recently assigned dialog.
     */
    AlertView alertView;
    Context context;
    View searchResultView;
    TextView waybillStateText;
    TextView waybillCodeText;
    TextView chemicalNameText;
    TextView capacityText;
    TextView startLocationText;
    TextView startLocationDetailText;
    TextView endLocationText;
    TextView endLocationDetailText;
    TextView transporterNameText;
    TextView transporterCellphoneText;
    Button startButton;
    Button deleteButton;

    /**
     * Set by dataSetting from the org_name field of the displayed waybill.
     */
    String orgName;

    /**
     * With the back key ignored, the screen is left only through the finish paths in StateInfo or
     * the settings dialog in checkPermission.
     */
    @Override
    public void onBackPressed() {
        // 뒤로가기 비활성화
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_create_result);

        // Kept as a field so the async tasks and dialog builders, which run in inner classes, can
        // reach the activity.
        context = this;

        // Must run before the task starts, because onPostExecute writes into the text views that
        // setLayout looks up.
        setLayout();
        new TransitData().execute();
    }

    /**
     * Fetches the transporter's waybill list off the UI thread; onPostExecute then runs on the UI
     * thread, where the views may be updated.
     */
    private class TransitData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            // The body is form-encoded, with transporter_seq taken from the user_seq shared
            // preference.
            String result = new HttpConnection(context).httpConnectionPostData("https://transit-service.example/app/appGetWBListbyTrans.html",
                    "transporter_seq=" + Preference.getSharePrefrerenceStringData(context, "user_seq"));

            PrintLog.PrintDebug("Transit 정보", result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null reply leaves every field empty. Reply text that is not valid JSON is only
            // printed.
            if (result != null) {
                JSONObject resultObject;
                try {
                    resultObject = new JSONObject(result);
                    getMapFromJsonObject(resultObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts one position for the displayed waybill and logs whether the server accepted it.
     */
    private class TraceInfo extends AsyncTask<String, Void, String> {
        /**
         * Kept as a field so onPostExecute can log the exact pair that was sent.
         */
        String[] coordinates;

        @Override
        @SuppressLint("WrongThread")
        protected String doInBackground(String... strings) {
            PrintLog.PrintDebug("TraceInfo");
            HttpConnection httpConnection = new HttpConnection(TransitCreateResultActivity.this.getApplicationContext());
            String result = null;
            // The argument must be "longitude,latitude": index 0 is sent as longitude and index 1
            // as latitude. sendTrace builds it in that order, e.g. "126.45,36.78".
            coordinates = strings[0].split(",");

            String longitude = coordinates[0];
            String latitude = coordinates[1];

            // The waybill code comes from the text view, so it is empty if the list fetch never
            // filled it.
            result = httpConnection.httpConnectionPostData("https://transit-service.example/app/appTrace.html",
                    "waybill_code=" + waybillCodeText.getText().toString() + "&longitude=" + longitude +
                            "&latitude=" + latitude);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                JSONObject resultObject;
                try {
                    resultObject = new JSONObject(result);

                    String state;
                    try {
                        state = resultObject.getString("state");
                    } catch (Exception e) {
                        state = null;
                    }

                    // A "Y" state means the position was stored; any other value is only logged,
                    // and nothing is retried.
                    if (state.equals("Y")) {
                        PrintLog.PrintDebug("gps 업데이트 성공", coordinates[0] + "," + coordinates[1]);
                    } else {
                        PrintLog.PrintDebug("gps 업데이트 실패");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 운송 상태 변경 및 삭제를 처리하는 asyncTask
     */
    private class StateInfo extends AsyncTask<String, Void, String> {
        /**
         * Stored so onPostExecute can tell which of the three requests finished.
         */
        String action;

        @Override
        @SuppressLint("WrongThread")
        protected String doInBackground(String... strings) {
            action = strings[0];

            HttpConnection httpConnection = new HttpConnection(TransitCreateResultActivity.this.getApplicationContext());
            String api = null;
            String params = null;
            String waybillState = null;

            // Action codes: "1" starts the transit and sends state I, "3" sends state C, and "2"
            // is a delete that sends no state.
            if (action.equals("1") || action == "1") {
                waybillState = "I";
            } else if (action.equals("3") || action == "3") {
                waybillState = "C";
            }

            // Actions 1 and 3 share one endpoint and differ only in waybill_state; action 2 goes
            // to the delete endpoint with only the code.
            if (action.equals("1") || action.equals("3")) {
                params = "waybill_code=" + waybillCodeText.getText().toString() + "&waybill_state=" + waybillState;
                api = "https://transit-service.example/app/appChangeStateWB.html";
            } else if (action.equals("2") || action == "2") {
                params = "waybill_code=" + waybillCodeText.getText().toString();
                api = "https://transit-service.example/app/appDelWB.html";
            } else {
                // Any other action makes no request, and the null result makes onPostExecute do
                // nothing.
                return null;
            }

            String result = httpConnection.httpConnectionPostData(api, params);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                JSONObject resultObject;
                try {
                    resultObject = new JSONObject(result);

                    String state;
                    try {
                        state = resultObject.getString("state");
                    } catch (Exception e) {
                        state = null;
                    }

                    String errorMsg;
                    try {
                        // The error text is read under the key "erorr"; if it is absent, errorMsg
                        // stays null and the fallback below applies.
                        errorMsg = resultObject.getString("erorr");
                    } catch (Exception e) {
                        errorMsg = null;
                    }

                    // Writing the literal first keeps a missing state (null) in the failure
                    // branch.
                    if ("Y".equals(state)) {
                        if (action.equals("1")) {
                            // Location tracking is started before leaving. finishAffinity closes
                            // this activity and the ones below it in the task, so MainActivity
                            // opens as a fresh screen.
                            Gpsinfo g = new Gpsinfo(context);
                            g.getLocation();
                            finishAffinity();
                            Intent intent = new Intent(TransitCreateResultActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else if (action.equals("2") || action == "2") {
                            // A successful delete is followed by action "3" once OK is tapped, and
                            // the success of that request is what returns to MainActivity.
                            alertView = new AlertView(context, "삭제되었습니다.", null, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertView.dismiss();

                                    new StateInfo().execute("3");
                                }
                            }, null);
                            alertView.show();
                        } else if (action.equals("3")) {
                            finishAffinity();

                            Intent intent = new Intent(TransitCreateResultActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        // A missing or empty server message is replaced with the again_check
                        // string.
                        if (errorMsg == null || "".equals(errorMsg))
                            errorMsg = getString(R.string.again_check);

                        alertView = new AlertView(context, errorMsg, null, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertView.dismiss();
                                // After any failed request, this screen is closed once the user
                                // dismisses the dialog.
                                finish();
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

    /**
     * Both buttons use this one listener, which branches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            switch (id) {
                case R.id.btn_start:
                    // The positive button goes on to the permission check, which starts the
                    // transit; the negative button only closes the dialog.
                    alertView = new AlertView(context, getString(R.string.trans_start), null, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertView.dismiss();

                            checkPermission();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertView.dismiss();
                        }
                    });

                    alertView.show();

                    break;

                case R.id.btn_delete:
                    alertView = new AlertView(context, getString(R.string.trans_delete), null, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertView.dismiss();

                            // Confirming a delete sends action "2".
                            new StateInfo().execute("2");
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertView.dismiss();
                        }
                    });

                    alertView.show();

                    break;
            }
        }
    };

    /**
     * The top-level keys must be consecutive numeric strings from "1" up to the map size: a
     * three-row map is read at "1", "2" and "3". If a key is missing, the lookup returns null and
     * the lookup chain fails. If several rows qualify, the last one overwrites the views.
     */
    private void dataSetting(Map<String, Map<String, Object>> dataList) {
        for (int x = 1; x < dataList.size() + 1; x++) {
            String key = String.valueOf(x);

            // Rows marked D are skipped whatever their waybill state.
            if (!dataList.get(key).get("db_state").equals("D")) {
                if (dataList.get(key).get("waybill_state").equals("R")) {
                    waybillStateText.setText("운송대기");
                    // String.valueOf turns an absent field into the text "null" rather than
                    // failing.
                    waybillCodeText.setText(String.valueOf(dataList.get(key).get("waybill_code")));
                    chemicalNameText.setText(String.valueOf(dataList.get(key).get("chemical_name")));
                    capacityText.setText(String.valueOf(dataList.get(key).get("capacity")));
                    startLocationText.setText(String.valueOf(dataList.get(key).get("start_location")));
                    startLocationDetailText.setText(String.valueOf(dataList.get(key).get("start_location_detail")));
                    endLocationText.setText(String.valueOf(dataList.get(key).get("end_location")));
                    endLocationDetailText.setText(String.valueOf(dataList.get(key).get("end_location_detail")));
                    transporterNameText.setText(String.valueOf(dataList.get(key).get("transporter_name")));
                    transporterCellphoneText.setText(String.valueOf(dataList.get(key).get("transporter_cellphone")));
                    orgName = String.valueOf(dataList.get(key).get("org_name"));
                }
            }
        }
    }

    /**
     * The detail text views are looked up inside the search_result container, not the whole
     * layout.
     */
    private void setLayout() {
        startButton = findViewById(R.id.btn_start);
        deleteButton = findViewById(R.id.btn_delete);

        searchResultView = findViewById(R.id.search_result);
        waybillStateText = searchResultView.findViewById(R.id.txt_waybill_state);
        waybillCodeText = searchResultView.findViewById(R.id.txt_waybill_code);
        chemicalNameText = searchResultView.findViewById(R.id.txt_chemical_name);
        capacityText = searchResultView.findViewById(R.id.txt_capacity);
        startLocationText = searchResultView.findViewById(R.id.txt_start_location);
        startLocationDetailText = searchResultView.findViewById(R.id.txt_start_location_detail);
        endLocationText = searchResultView.findViewById(R.id.txt_end_location);
        endLocationDetailText = searchResultView.findViewById(R.id.txt_end_location_detail);
        transporterNameText = searchResultView.findViewById(R.id.txt_trans_name);
        transporterCellphoneText = searchResultView.findViewById(R.id.txt_trans_cellphone);

        startButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
    }

    /**
     * Jackson re-parses the JSONObject's text into nested maps. On a parse error the empty map is
     * used instead, so dataSetting loops zero times and the views stay blank. The returned map is
     * the same one passed to dataSetting.
     */
    public Map<String, Map<String, Object>> getMapFromJsonObject(JSONObject jsonObject) {
        Map<String, Map<String, Object>> map = new HashMap<String, Map<String, Object>>();

        try {
            ObjectMapper mapper = new ObjectMapper();
            map = mapper.readValue(jsonObject.toString(), Map.class);
            PrintLog.PrintDebug("map :: ", map + "...");
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        PrintLog.PrintDebug("Transit 정보_map", map + "...");
        dataSetting(map);

        return map;
    }

    /**
     * On API 23 and above, a missing fine location grant triggers a runtime request, whose answer
     * arrives in onRequestPermissionsResult. With the grant already present, the transit starts
     * here.
     */
    private void checkPermission() {
        // 위치 권한 검사
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The request code must match the check in onRequestPermissionsResult, or
                // the result is ignored.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ConfigURL.APP_PERMISSION_LOCATION);
            } else {
                // When the permission is not granted, the dialog offers the app's system settings
                // page and closes this screen; cancel only dismisses the dialog.
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    alertView = new AlertView(this, getString(R.string.please_allow_permission), getString(R.string.ok), getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertView.dismiss();
                            alertView = null;

                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);

                            finish();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertView.dismiss();
                            alertView = null;
                        }
                    });
                    alertView.show();
                } else {
                    // Each path that starts the transit first records gps_service_agreement as
                    // "true".
                    Preference.putSharePrefrerenceStringData(TransitCreateResultActivity.this, "gps_service_agreement", "true");

                    new StateInfo().execute("1");
                }
            }
        } else {
            // 마쉬멜로우 이상부터 위치 권한 요청 필요
            Preference.putSharePrefrerenceStringData(TransitCreateResultActivity.this, "gps_service_agreement", "true");

            // Below API 23, location permission is granted at install, so the transit starts
            // without asking.
            new StateInfo().execute("1");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode == ConfigURL.APP_PERMISSION_LOCATION) {
            // Only one permission is requested, so its result is at index 0. An interrupted request
            // brings empty arrays and counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Preference.putSharePrefrerenceStringData(TransitCreateResultActivity.this, "gps_service_agreement", "true");

                new StateInfo().execute("1");
            } else {
                // A denial starts nothing: the user sees a toast and the PermissionDialog instead.
                Toast.makeText(this, R.string.denied, Toast.LENGTH_SHORT).show();
                createPermissionPopup();
            }
        }
    }

    private void createPermissionPopup() {
        PermissionDialog permissionDialog = new PermissionDialog(this);
        permissionDialog.show();
    }

    /**
     * 현재 위치 정보를 서버에 전송하는 메서드
     *
     * @param longitude 경도
     * @param latitude  위도
     */
    public void sendTrace(double longitude, double latitude) {
        // Double concatenation uses Java's locale-independent decimal point, so the comma is the
        // only separator that TraceInfo splits on.
        String coords = longitude + "," + latitude;
        PrintLog.PrintDebug("sendTrace");
        new TraceInfo().execute(coords);
    }
}
