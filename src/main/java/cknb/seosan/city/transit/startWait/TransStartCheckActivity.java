/*
 * Shows one waiting waybill and lets the user start, cancel or delete it through the transit
 * server. onCreate binds the views, then fills them either from saved preferences, when the "wait"
 * extra is "wait", or from a server list fetched by TransitData. That list's JSON becomes a map
 * that dataSetting reduces to the last entry whose waybill_state is "R" and whose db_state is not
 * "D". setCheck compares the stored manager name with the waybill's organisation name to show
 * either the cancel or the delete button. Each button confirms through an AlertView and then runs
 * StateInfo with an action code; start first goes through the location permission check, and
 * TraceInfo posts a coordinate pair for the displayed waybill code.
 */
package cknb.seosan.city.transit.startWait;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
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

public class TransStartCheckActivity extends Activity {

    RelativeLayout backButtonLayout;
    Button startButton, deleteButton, cancelButton;

    /**
     * The detail TextViews are looked up inside this container rather than the whole window, so
     * they must exist in the included result layout.
     */
    View searchResultView;
    TextView stateText, waybillCodeText;
    TextView chemicalNameText, capacityText;
    TextView startLocationText, startLocationDetailText, endLocationText, endLocationDetailText;
    TextView transNameText, transCellphoneText;
    /**
     * Holds whichever AlertView was opened last; each handler overwrites it, and the click
     * listeners read the field at click time, so they always dismiss the latest dialog.
     */
    AlertView dialog;

    /**
     * Organisation name of the displayed waybill, set by getData or dataSetting; setCheck compares
     * it with managerName to decide between cancel and delete.
     */
    String orgName;
    String managerName;

    /**
     * Set to this in onCreate; the AlertViews and the TransitData connection use it.
     */
    Context context;

    /**
     * setLayout has to run first, because getData and dataSetting write into the views it binds.
     * In the server branch, the TransitData result is delivered on the main thread only after
     * onCreate returns, so managerName is already assigned when dataSetting calls setCheck again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_start_check);
        context=this;
        setLayout();

        String wait = getIntent().getStringExtra("wait");
        // Any other value of the extra, or no extra at all, leads to a network fetch instead of
        // the cached preference data.
        if ("wait".equals(wait)) {
            getData();
        }else{
            new TransitData().execute(new String[0]);
        }
        managerName = Preference.getSharePrefrerenceStringData( getApplicationContext(), "manager_name");
        // In the server branch this call runs before any data arrives, with orgName still null; a
        // null orgName counts as a mismatch, so the cancel button shows until dataSetting
        // refreshes it.
        setCheck();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == ConfigURL.APP_PERMISSION_LOCATION){
            // On a grant, the GPS agreement is recorded and the start request ("3") is sent, the
            // same as when the permission was already held. On a denial, or an interrupted request
            // with empty arrays, a toast and a permission popup are shown instead.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Preference.putSharePrefrerenceStringData(this, "gps_service_agreement", "true");
                new StateInfo().execute(new String[]{"3"});
            } else {
                Toast.makeText(TransStartCheckActivity.this, R.string.denied, Toast.LENGTH_SHORT).show();
                createPermissionPopup();
            }
        }
    }

    /**
     * On API 23 and above without the fine-location grant, the system prompt is shown and the
     * outcome arrives in onRequestPermissionsResult, which sends action "3" on a grant. Below API
     * 23 permissions are granted at install, so the agreement is recorded and "3" is sent at once.
     */
    private void checkPermission(){
        // Android 6.0 이상일 때 런타임 체크
        if (Build.VERSION.SDK_INT >= 23) {
            // 권한 체크
            if (checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions( new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ConfigURL.APP_PERMISSION_LOCATION );

            } else {
                if(checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED){
                    // OK opens the system app-details settings page for this package and finishes
                    // the activity; Cancel only closes the dialog and clears the field.
                    dialog = new AlertView(TransStartCheckActivity.this, getString(R.string.please_allow_permission), getString(R.string.ok),
                            getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            dialog = null;
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                            finish();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    });
                    dialog.show();
                }else{
                    // The permission is held, so the GPS agreement is saved before action "3" asks
                    // the server to move the waybill to state I.
                    Preference.putSharePrefrerenceStringData(this, "gps_service_agreement", "true");
                    new StateInfo().execute(new String[]{"3"});
                }
            }
        } else {
            Preference.putSharePrefrerenceStringData(this, "gps_service_agreement", "true");
            new StateInfo().execute(new String[]{"3"});
        }
    }

    /**
     * The local dialog shadows the dialog field, so the AlertView held in the field is left
     * untouched.
     */
    private void createPermissionPopup() {
        PermissionDialog dialog = new PermissionDialog(TransStartCheckActivity.this);
        dialog.show();
    }

    /**
     * Keys are read as "1" through map.size(), so the server map is expected to be numbered
     * consecutively from 1. Each entry with db_state "D" or with a waybill_state other than "R" is
     * skipped, and each remaining one overwrites every field, so the last match wins. Example:
     * entries 1 (R), 2 (S), 3 (R) show entry 3 and take orgName from it. With no match the views
     * and orgName keep their earlier values, yet setCheck still runs.
     */
    private void dataSetting(Map<String, Map<String, Object>> map) {
        for (int i = 1; i < map.size() + 1; i++) {
            String key = String.valueOf(i);

            if (map.get(key).get("db_state").equals("D") || !map.get(key).get("waybill_state").equals("R") ) {
                continue;
            }

           // The state label is a fixed text here instead of the server's waybill_state, since
           // only "R" entries get this far.
           stateText.setText("운송대기");
            // String.valueOf turns a missing field into the text "null" rather than throwing.
            waybillCodeText.setText(String.valueOf(map.get(key).get("waybill_code")));
            chemicalNameText.setText(String.valueOf(map.get(key).get("chemical_name")));
            capacityText.setText(String.valueOf(map.get(key).get("capacity")));
            startLocationText.setText(String.valueOf(map.get(key).get("start_location")));
            startLocationDetailText.setText(String.valueOf(map.get(key).get("start_location_detail")));
            endLocationText.setText(String.valueOf(map.get(key).get("end_location")));
            endLocationDetailText.setText(String.valueOf(map.get(key).get("end_location_detail")));
            transNameText.setText(String.valueOf(map.get(key).get("transporter_name")));
            transCellphoneText.setText(String.valueOf(map.get(key).get("transporter_cellphone")));
            orgName = String.valueOf(map.get(key).get("org_name"));
        }
        setCheck();
    }

    /**
     * Reads the cached waybill fields from preferences; the organisation name comes from the
     * "trans_org_name" key. It does not call setCheck itself, because onCreate does so after
     * reading managerName.
     */
    private void getData() {
        stateText.setText(Preference.getSharePrefrerenceStringData( getApplicationContext(), "waybill_state"));
        waybillCodeText.setText(Preference.getSharePrefrerenceStringData( getApplicationContext(), "waybill_code"));
        transNameText.setText(Preference.getSharePrefrerenceStringData( getApplicationContext(), "trans_name"));
        transCellphoneText.setText(Preference.getSharePrefrerenceStringData( getApplicationContext(), "trans_cellphone"));
        chemicalNameText.setText(Preference.getSharePrefrerenceStringData( getApplicationContext(), "chemical_name"));
        capacityText.setText(Preference.getSharePrefrerenceStringData( getApplicationContext(), "capacity"));
        startLocationText.setText(Preference.getSharePrefrerenceStringData( getApplicationContext(), "start_location"));

        startLocationDetailText.setText(Preference.getSharePrefrerenceStringData( getApplicationContext(), "start_location_detail"));
        endLocationText.setText(Preference.getSharePrefrerenceStringData( getApplicationContext(), "end_location"));
        endLocationDetailText.setText(Preference.getSharePrefrerenceStringData( getApplicationContext(), "end_location_detail"));
        orgName = Preference.getSharePrefrerenceStringData(getApplicationContext(), "trans_org_name");
    }

    /**
     * managerName must already be set, since equals is called on it. A user whose manager name
     * differs from orgName gets the cancel button (action "1"); a matching name gets the delete
     * button (action "2").
     */
    private void setCheck() {

        if (!managerName.equals(orgName)) {
            cancelButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * All four buttons share clickListener, which tells them apart by view id.
     */
    private void setLayout() {
        startButton = findViewById(R.id.btn_start);
        backButtonLayout = findViewById(R.id.btn_back);

        deleteButton = findViewById(R.id.btn_delete);
        cancelButton = findViewById(R.id.btn_cancel);

        searchResultView = findViewById(R.id.search_result);
        stateText = searchResultView.findViewById(R.id.txt_waybill_state);
        waybillCodeText = searchResultView.findViewById(R.id.txt_waybill_code);
        chemicalNameText = searchResultView.findViewById(R.id.txt_chemical_name);
        capacityText = searchResultView.findViewById(R.id.txt_capacity);
        startLocationText = searchResultView.findViewById(R.id.txt_start_location);
        startLocationDetailText = searchResultView.findViewById(R.id.txt_start_location_detail);
        endLocationText = searchResultView.findViewById(R.id.txt_end_location);
        endLocationDetailText = searchResultView.findViewById(R.id.txt_end_location_detail);
        transNameText = searchResultView.findViewById(R.id.txt_trans_name);
        transCellphoneText = searchResultView.findViewById(R.id.txt_trans_cellphone);

        startButton.setOnClickListener(clickListener);
        backButtonLayout.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    /**
     * Every action button first builds a confirmation AlertView, and only its positive listener
     * goes on. Start passes through checkPermission before sending "3"; delete sends "2" and
     * cancel sends "1". Back reuses the system back behaviour.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_start:
                    dialog = new AlertView(context, getString(R.string.trans_start), null, null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    checkPermission();
                                }
                            }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                    break;
                case R.id.btn_back:
                    onBackPressed();
                    break;
                case R.id.btn_delete:
                    dialog = new AlertView(context, getString(R.string.trans_delete), null, null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();

                                    new StateInfo().execute(new String[]{"2"});
                                }
                            }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                        }
                    });
                    dialog.show();
                    break;
                case R.id.btn_cancel:
                    dialog = new AlertView(context, getString(R.string.trans_cancel), null, null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();

                                    new StateInfo().execute(new String[]{"1"});
                                }
                            }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                        }
                    });
                    dialog.show();
                    break;
            }
        }
    };

    /**
     * doInBackground performs the POST off the main thread, and onPostExecute parses on the main
     * thread, where dataSetting can safely update the views.
     */
    private class TransitData extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return requestTransitData((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleTransitResponse( (String) result);
        }

        protected String requestTransitData(String... strings) {
            HttpConnection conn = new HttpConnection( TransStartCheckActivity.this.context );
            String url = "https://transit.example/city/app/appGetWBListbyTrans.html";
            // The transporter is identified by the "user_seq" preference value, sent as the form
            // field transporter_seq.
            String data = "transporter_seq=" + Preference.getSharePrefrerenceStringData(TransStartCheckActivity.this.context, "user_seq");
            String result = conn.httpConnectionPostData( url, data);
            PrintLog.PrintDebug("Transit 정보", result);

            return result;
        }

        /**
         * A null response is ignored; a JSON parse error is printed, and the screen keeps what it
         * already shows.
         */
        protected void handleTransitResponse(String res) {
            super.onPostExecute( res );
            if (res != null) {
                try {
                    JSONObject json = new JSONObject(res);
                    getMapFromJsonObject( json );

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Re-serialises the JSONObject and lets Jackson read it as an untyped Map, so each nested
     * object comes back as a map keyed by field name. On a Jackson failure the map stays the empty
     * HashMap, so dataSetting loops zero times and only refreshes the buttons. The same map passed
     * to dataSetting is returned.
     */
    public Map<String, Map<String, Object>> getMapFromJsonObject( JSONObject jsonObj )  {
        Map<String, Map<String, Object>> map = new HashMap<String, Map<String, Object>>();
        try {
            ObjectMapper mapper = new ObjectMapper();
            map = mapper.readValue(jsonObj.toString(), Map.class);
            PrintLog.PrintDebug("map :: ",map+"...");
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        PrintLog.PrintDebug("Transit 정보_map", map+"...");

        dataSetting(map);

        return map;
    }

    // 이동경로 서버에 전송
    public void sendTrace(double lng, double lat) {
        String lngLatString = lng+","+lat;
        PrintLog.PrintDebug("sendTrace");
        // A new TraceInfo is made per call because an AsyncTask instance can be executed only
        // once.
        TraceInfo req = new TraceInfo();
        req.execute( new String[]{lngLatString} );
    }
    /**
     * The server's answer is only logged; nothing on screen changes.
     */
    private class TraceInfo extends AsyncTask {
        String[] tmpLngLat;
        @Override
        @SuppressLint("WrongThread")
        protected Object doInBackground(Object[] params) {
            return requestTrace( (String[]) params );
        }

        @Override
        protected void onPostExecute(Object result) {
            handleTraceResponse( (String) result);
        }

        /**
         * WrongThread is suppressed because this method reads waybillCodeText from the background
         * thread.
         */
        @SuppressLint("WrongThread")
        protected String requestTrace(String... strings) {
            PrintLog.PrintDebug("TraceInfo");
            String result = null;
            HttpConnection conn = new HttpConnection(getApplicationContext());
            // The coordinates arrive as one string, "lng,lat", built by sendTrace. For
            // example, "126.45,36.78" splits into lng "126.45" and lat "36.78". The parts are kept
            // in tmpLngLat so the response log can print them.
            tmpLngLat = strings[0].split(",");
            String lng = tmpLngLat[0];
            String lat = tmpLngLat[1];


            String url = "https://transit.example/city/app/appTrace.html";
            // The waybill code is whatever the text view shows when the task runs, so it follows
            // the last getData or dataSetting call.
            String data = "waybill_code=" + waybillCodeText.getText().toString() + "&longitude=" + lng + "&latitude=" + lat;
            result = conn.httpConnectionPostData( url, data);
            return result;
        }

        protected void handleTraceResponse(String res) {
            super.onPostExecute( res );
            if (res != null) {
                try {
                    JSONObject json = new JSONObject(res);
                    String flag = null;
                    try {
                        flag = json.getString( "state" );
                    } catch (Exception ignored) {
                    }

                    // A "state" of "Y" logs success together with the coordinates that were sent;
                    // any other value logs failure.
                    if (flag.equals("Y")) {
                        PrintLog.PrintDebug("gps 업데이트 성공", tmpLngLat[0] + "," + tmpLngLat[1]);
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
     * action is captured in doInBackground so that handleStateResponse, on the main thread, can
     * choose the follow-up; AsyncTask makes fields written in doInBackground visible in
     * onPostExecute.
     */
    private class StateInfo extends AsyncTask {
        String action;

        @SuppressLint("WrongThread")
        @Override
        protected Object doInBackground(Object[] params) {
            action = ((String[]) params)[0];
            return requestStateChange( (String[]) params );
        }

        @Override
        protected void onPostExecute(Object result) {
            handleStateResponse( (String) result);
        }

        @SuppressLint("WrongThread")
        protected String requestStateChange(String... strings) {
            HttpConnection conn = new HttpConnection(getApplicationContext());
            String result = null;
            // Mapping example: "1" posts waybill_state=C and "3" posts waybill_state=I, both to
            // the change-state URL, while "2" posts only the waybill code to the delete URL. Any
            // other action returns null without a request, and the handler ignores a null
            // response.
            String code = null;
            if (action.equals("1") || action == "1") {
                code = "C";
            } else if (action.equals("3") || action == "3") {
                code = "I";
            }
            String url = null;
            String data = null;
            if (action.equals("1") || action == "1" || action.equals("3") || action == "3") {
                url = "https://transit.example/city/app/appChangeStateWB.html";
                data = "waybill_code=" + waybillCodeText.getText().toString() + "&waybill_state=" + code;
            } else if (action.equals("2") || action == "2") {
                url = "https://transit.example/city/app/appDelWB.html";
                data = "waybill_code=" +waybillCodeText.getText().toString();
            } else {
                return result;
            }

            result = conn.httpConnectionPostData(url, data);

            return result;
        }

        protected void handleStateResponse(String res) {
            super.onPostExecute( res );
            if (res != null) {
                try {
                    JSONObject json = new JSONObject(res);

                    String flag = null;
                    String erMsg = null;
                    try {
                        flag = json.getString( "state" );
                    } catch (Exception ignored) {
                    }
                    try {
                        // The error text is read under the key "erorr"; a missing key leaves erMsg
                        // null, which the fallback below handles.
                        erMsg = json.getString( "erorr" );
                    } catch (Exception ignored) {
                    }

                    // On success action "1" shows a dialog and then returns to MainActivity.
                    // Action "2" shows a dialog whose OK chains action "1", so a deleted waybill
                    // also goes through the cancel state change and its dialog. Action "3" starts
                    // Gpsinfo's location work and returns to MainActivity without a dialog.
                    if (flag.equals("Y")) {
                        if(action.equals("1") || action == "1"){
                            dialog = new AlertView(context,"취소 되었습니다.", null, null,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            // finishAffinity closes this activity and those below
                                            // it in the task before MainActivity starts, so back
                                            // does not lead here again.
                                            finishAffinity();
                                            Intent intent = new Intent( TransStartCheckActivity.this, MainActivity.class );
                                            startActivity( intent );
                                        }
                                    }, null);
                            dialog.show();
                        }else if(action.equals("2") || action == "2"){
                            dialog = new AlertView(context,"삭제 되었습니다.", null, null,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            new StateInfo().execute(new String[]{"1"});
                                        }
                                    }, null);
                            dialog.show();
                        }else if(action.equals("3") || action == "3"){
                            new Gpsinfo(context).getLocation();
                            finishAffinity();
                            Intent intent = new Intent( TransStartCheckActivity.this, MainActivity.class );
                            startActivity( intent );
                        }

                    } else {
                        // A null or empty error text falls back to the again_check string, and OK
                        // then closes only this screen.
                        if (erMsg == null || "".equals(erMsg)) {
                            erMsg = getString(R.string.again_check);
                        }
                        dialog = new AlertView(context, erMsg, null, null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }, null);
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only touches that no child view consumes reach here; the keyboard is hidden through the back
     * button's window token, and returning true marks the event handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(backButtonLayout.getWindowToken(), 0);

        return true;
    }
}
