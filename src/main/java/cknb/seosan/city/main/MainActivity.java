/*
 * Shows the home screen of a waybill app for two user categories read from shared preferences,
 * "운송자" and "기업체". On creation, and whenever the main button is tapped, TransitData posts the
 * saved user_seq to a list endpoint. getMapFromJsonObject then turns the JSON reply into a map of
 * numbered rows, and dataSetting filters them into the list; for "운송자" it also sets the start, end
 * and call controls and the shared fields waybillListed and p_code. The call icon leads through a
 * confirm dialog and checkPermission to CallInfo, which sends the device location and a geocoded
 * address with p_code; the end button runs StopInfo with type "1", and a successful call reply
 * chains StopInfo with type "2". A successful state change closes the task's activities and starts
 * this activity again, so the list reloads.
 */
package cknb.seosan.city.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cknb.seosan.city.R;
import cknb.seosan.city.network.ConfigURL;
import cknb.seosan.city.network.Gpsinfo;
import cknb.seosan.city.network.HttpConnection;
import cknb.seosan.city.transit.TransitItem;
import cknb.seosan.city.transit.TransitListAdapter;
import cknb.seosan.city.transit.info.TransitInfoSearchActivity;
import cknb.seosan.city.transit.info.TransitIngActivity;
import cknb.seosan.city.transit.start.TransitStartActivity;
import cknb.seosan.city.transit.start.TransitStartActivity2;
import cknb.seosan.city.transit.startWait.TransStartCheckActivity;
import cknb.seosan.city.utils.AlertView;
import cknb.seosan.city.utils.PermissionDialog;
import cknb.seosan.city.utils.Preference;
import cknb.seosan.city.utils.PrintLog;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the drawer fragment's start and stop callbacks, which hide or show the action bar.
 */
public class MainActivity extends Activity implements MenuActivity.OnStartListener, MenuActivity.OnStopListener{

    private ActionBar actionBar;
    private MenuActivity menuActivity;

    Context appContext;
    RelativeLayout menuLayout;
    TextView nameText;
    ImageView callImage;
    Button startButton, endButton, transitButton;
    ListView listView;
    RelativeLayout mainButtonLayout;
    ProgressBar loadingProgress;

    //알럿뷰
    private AlertView alertView;

    Gpsinfo gpsInfo;
    /**
     * Set true by dataSetting when any "운송자" row with state I, A or R is listed, and reset in
     * onCreate and before each transporter reload; the start button uses it to choose
     * TransStartCheckActivity over TransitStartActivity2.
     */
    boolean waybillListed;

    /**
     * p_category, p_user_name and p_org_name come from preferences in setLayout. p_code holds the
     * waybill code of the last row dataSetting listed for "운송자"; CallInfo and StopInfo send it,
     * and it is cleared after an ended trip.
     */
    public String  p_category, p_org_name, p_code, p_user_name;

    //2초에 한번 백버튼
    private long backPressedTime = 0;			// 마지막(직전) 으로 백버튼 클릭한 시간.
    private final long FINISH_INTERVAL_TIME = 2000;	// 백버튼을 연속적으로 클릭했을 때 종료될 수 있는 시간 간격

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appContext = this;

        // Must run before the category checks below, since it fills p_category and binds the views
        // they touch.
        setLayout();

        waybillListed = false;
        // A category other than the two below sets no adapter and starts no request, so the list
        // stays empty.
        if(p_category.equals("운송자")){
            menuLayout.setVisibility(View.VISIBLE);
            transitButton.setVisibility(View.GONE);
            nameText.setText(p_user_name + "님.");
            // Type "1" requests the transporter's waybills and "2" the company's; see TransitData.
            new TransitData().execute("1");
        }else if(p_category.equals("기업체")){
            menuLayout.setVisibility(View.GONE);
            transitButton.setVisibility(View.VISIBLE);
            nameText.setText(p_org_name + "님.");
            new TransitData().execute("2");
        }

        // Taps only act for "운송자": the tapped row is copied into preferences, then the stored
        // state picks the next screen. States other than the two checked open nothing, and for
        // "기업체" a tap does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                if(p_category.equals("운송자")) {
                    TransitItem item = (TransitItem) parent.getItemAtPosition(position);
                    Preference.putSharePrefrerenceStringData(appContext, "waybill_state", item.getState());
                    Preference.putSharePrefrerenceStringData(appContext, "waybill_code", item.getCode());
                    Preference.putSharePrefrerenceStringData(appContext, "trans_org_name", item.getOrgName());
                    Preference.putSharePrefrerenceStringData(appContext, "chemical_name", item.getChemicalName());
                    Preference.putSharePrefrerenceStringData(appContext, "capacity", item.getCapacity());
                    Preference.putSharePrefrerenceStringData(appContext, "start_location", item.getStartLocation());
                    Preference.putSharePrefrerenceStringData(appContext, "start_location_detail", item.getStartLocationDetail());
                    Preference.putSharePrefrerenceStringData(appContext, "end_location", item.getEndLocation());
                    Preference.putSharePrefrerenceStringData(appContext, "end_location_detail", item.getEndLocationDetail());
                    Preference.putSharePrefrerenceStringData(appContext, "trans_name", item.getTransName());
                    Preference.putSharePrefrerenceStringData(appContext, "trans_cellphone", item.getTransCellphone());

                    // Reads back the value just stored, so this compares item.getState() with
                    // "운송대기", which opens TransStartCheckActivity with the extra wait=wait, or
                    // with "운송중", which opens TransitIngActivity.
                    if (Preference.getSharePrefrerenceStringData(appContext, "waybill_state").equals("운송대기")) {
                        Intent intent = new Intent(MainActivity.this, TransStartCheckActivity.class);
                        intent.putExtra("wait", "wait");
                        startActivity(intent);
                    } else if (Preference.getSharePrefrerenceStringData(appContext, "waybill_state").equals("운송중")) {
                        Intent intent = new Intent(MainActivity.this, TransitIngActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }


    /**
     * Loads the waybill list. The single argument picks the request: "1" posts transporter_seq and
     * "2" posts org_seq, both taken from the saved user_seq. onPreExecute shows the progress bar,
     * and the reply is handed to getMapFromJsonObject on the UI thread.
     */
    private class TransitData extends AsyncTask<String, Void, String>{
        String StringUrl;
        String url;
        String jsonString;
        String type;

        @SuppressLint("WrongThread")
        @Override
        protected String doInBackground(String... params) {
            //구분
            type = params[0];
            url = "";
            HttpConnection httpConn = new HttpConnection(appContext);

            // Stays null for any type other than "1" or "2". A null result makes onPostExecute do
            // nothing, which leaves the progress bar visible.
            String receiveMsg = null;
            if (type.equals("1")) {
                StringUrl = "transporter_seq=" + Preference.getSharePrefrerenceStringData(appContext, "user_seq");
                url = "https://waybill.example/city/app/appGetWBListbyTrans.html";
                jsonString = httpConn.httpConnectionPostData(url, StringUrl);

                receiveMsg = jsonString;
            }else if(type.equals("2")){
                StringUrl = "org_seq=" + Preference.getSharePrefrerenceStringData(appContext, "user_seq");
                url = "https://waybill.example/city/app/appWayBillList.html";
                jsonString = httpConn.httpConnectionPostData(url, StringUrl);

                receiveMsg = jsonString;
            }
            PrintLog.PrintDebug("Transit 정보", receiveMsg);
            return receiveMsg;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result != null) {
                try {
                    JSONObject jObk = new JSONObject(result);
                    // state is read first because the reply may lack it; it is only consulted when
                    // building the list fails.
                    String state = null;
                    try {
                        state = jObk.getString("state");
                    } catch (Exception e) {

                    }
                    try {
                        // Parses the rows and shows them. If this throws, for example when a
                        // numbered row key is absent, the progress bar is hidden when state is "N"
                        // or missing, and stays visible for any other state.
                        getMapFromJsonObject(jObk);
                    }catch (Exception e){
                        try {
                            if (state.equals("N")) {
                                loadingProgress.setVisibility(View.GONE);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            loadingProgress.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // Reached when the reply is not valid JSON; the progress bar is hidden here.
                    e.printStackTrace();
                    loadingProgress.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends an emergency call for waybill p_code with the device position and a geocoded address.
     * It runs only after checkPermission finds or gets the location grant, or directly below
     * Android M; the reply decides the dialog shown and whether StopInfo follows.
     */
    private class CallInfo extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... params) {
            HttpConnection httpConn = new HttpConnection(appContext);
            String sendMsg = "";
            String receiveMsg = null;
            // Stops the Gpsinfo left by an earlier call before replacing it, so only the newest
            // one keeps running.
            if (gpsInfo != null) {
                gpsInfo.stopUsingGPS();
            }
            gpsInfo = new Gpsinfo(appContext);
            Double lat = gpsInfo.getLatitude();
            Double lon = gpsInfo.getLongitude();
            String latitude = String.valueOf(lat);
            String longitude = String.valueOf(lon);

            // A latitude of exactly 0 is taken as no fix and opens the system location settings.
            // The request still continues with the values already read.
            if (gpsInfo.getLatitude() == 0) {
                Intent gpsOptionsIntent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(gpsOptionsIntent);
            }

            String address = null;
            Geocoder geoCoder = new Geocoder(appContext);        // 위도, 경도로 주소 구하기
            List<Address> list = null;

            // Asks for a single address. An IOException leaves list null, so no address is found.
            try {
                list = geoCoder.getFromLocation(gpsInfo.getLatitude(), gpsInfo.getLongitude(), 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (list != null) {
                // An empty result is queried once more with the same coordinates before giving up.
                if (list.size() == 0) {

                    try {
                        list = geoCoder.getFromLocation(gpsInfo.getLatitude(), gpsInfo.getLongitude(), 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                // Only the first address line of the first match is sent.
                if (list != null && list.size() > 0) {
                    Address addr = list.get(0);
                    address = addr.getAddressLine(0);
                }
            }

            // Without an address no request is sent and null is returned, which onPostExecute
            // shows as a failed call.
            if(address != null){
                try {
                    // Only the address is URL-encoded; the coordinates are sent as String.valueOf
                    // of the Double, so 1.5 goes out as "1.5".
                    sendMsg = "waybill_code=" + p_code
                            + "&transporter_seq=" + Preference.getSharePrefrerenceStringData(appContext, "user_seq")
                            + "&accident_location=" + URLEncoder.encode(address, "UTF-8")
                            + "&longitude=" + longitude
                            + "&latitude=" + latitude;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                PrintLog.PrintDebug("긴급호출 : ", sendMsg);

                receiveMsg = httpConn.httpConnectionPostData("https://waybill.example/city/app/appAccidentCall.html", sendMsg);
                PrintLog.PrintDebug("긴급호출 : ", receiveMsg);
                return receiveMsg;
            }else {
                return receiveMsg;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result != null) {
                try {
                    // Reply states work as follows. "Y" shows the success message and, on confirm,
                    // runs StopInfo with "2". "N" shows the server text under the key "erorr" and
                    // stops there. "D" shows that text and also runs StopInfo with "2". Any other
                    // state only hides the progress bar.
                    JSONObject jObk = new JSONObject(result);
                    String state = null;
                    try {
                        state = jObk.getString("state");
                    } catch (Exception e) {

                    }
                    String error = null;
                    try {
                        error = jObk.getString("erorr");
                    } catch (Exception e) {

                    }
                    loadingProgress.setVisibility(View.GONE);
                    if (state.equals("Y")) {
                        alertView = new AlertView(MainActivity.this, getString(R.string.accident_call), null, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertView.dismiss();
                                new StopInfo().execute("2");
                            }
                        }, null);
                        alertView.show();
                    }else if(state.equals("N")){
                        alertView = new AlertView(MainActivity.this, error, null, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertView.dismiss();
                            }
                        }, null);
                        alertView.show();
                    }else if(state.equals("D")){
                        alertView = new AlertView(MainActivity.this, error, null, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertView.dismiss();
                                new StopInfo().execute("2");
                            }
                        }, null);
                        alertView.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(result == null){
                loadingProgress.setVisibility(View.GONE);
                alertView = new AlertView(MainActivity.this, getString(R.string.accident_call_failde), null, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertView.dismiss();
                    }
                }, null);
                alertView.show();
            }
        }

    }

    /**
     * Posts a state change for waybill p_code. Type "1" sends waybill_state D and is used by the
     * end button; type "2" sends A and is used after an emergency call. The type field is kept so
     * onPostExecute can pick the follow-up.
     */
    private class StopInfo extends AsyncTask<String, Void, String>{
        String type;

        @SuppressLint("WrongThread")
        @Override
        protected String doInBackground(String... params) {
            String sendMsg = "";
            String receiveMsg = null;
            String waybill_state = null;
            type = params[0];
            HttpConnection httpConn = new HttpConnection(getApplicationContext());

            if(type == "1" || type.equals("1")){
                waybill_state = "D";
            }else if(type == "2" || type.equals("2")){
                waybill_state = "A";
            }
            String address = "https://waybill.example/city/app/appChangeStateWB.html";

            try {
                sendMsg = "waybill_code=" + p_code + "&waybill_state=" + waybill_state;
            } catch (Exception e) {
                e.printStackTrace();
            }
            receiveMsg = httpConn.httpConnectionPostData(address, sendMsg);
            return receiveMsg;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result != null) {
                try {
                    JSONObject jObk = new JSONObject(result);
                    String state = null;
                    try {
                        state = jObk.getString("state");
                    } catch (Exception e) {

                    }
                    // On "Y", type "1" shows the end message and, once it is dismissed, clears
                    // p_code and restarts this screen; type "2" restarts right away without a
                    // dialog. Any other state shows a failure alert for "1" or a short toast for
                    // "2".
                    if (state.equals("Y")) {
                        if(type == "1" || type.equals("1")){
                            alertView = new AlertView(MainActivity.this, getString(R.string.trans_end), null, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertView.dismiss();
                                    p_code = null;
                                    // finishAffinity closes this activity and those below it in
                                    // the task that share its affinity, so the new MainActivity
                                    // starts with a fresh list request.
                                    finishAffinity();
                                    Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                    startActivity(intent);
                                }
                            }, null);
                            alertView.show();
                        }else if(type == "2" || type.equals("2")){
                            finishAffinity();
                            Intent intent = new Intent(MainActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                    }else{
                        if(type == "1" || type.equals("1")){
                            alertView = new AlertView(MainActivity.this, "운송하차 실패", null, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertView.dismiss();
                                }
                            }, null);
                            alertView.show();
                        }else if(type == "2" || type.equals("2")){
                            Toast.makeText(getApplicationContext(), "실패", Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binds the views, attaches the shared clickListener and loads the user fields from
     * preferences. The drawer fragment R.id.fragment_drawer must be in activity_main, since setup
     * is called on it right away.
     */
    private void setLayout() {
        menuActivity = (MenuActivity) getFragmentManager().findFragmentById(R.id.fragment_drawer);
        menuActivity.setup(R.id.fragment_drawer, findViewById(R.id.drawer));

        menuLayout = findViewById(R.id.main_menu);
        nameText = findViewById(R.id.main_name);
        callImage = findViewById(R.id.main_call);
        startButton = findViewById(R.id.start_btn);
        endButton = findViewById(R.id.end_btn);
        transitButton = findViewById(R.id.transit_btn);
        listView = findViewById(R.id.listview);
        mainButtonLayout = findViewById(R.id.main_btn);
        loadingProgress = findViewById(R.id.loading_progress);

        menuLayout.setOnClickListener(clickListener);
        callImage.setOnClickListener(clickListener);
        startButton.setOnClickListener(clickListener);
        endButton.setOnClickListener(clickListener);
        transitButton.setOnClickListener(clickListener);
        mainButtonLayout.setOnClickListener(clickListener);

        p_category = Preference.getSharePrefrerenceStringData(appContext, "category");
        p_user_name = Preference.getSharePrefrerenceStringData(appContext, "manager_name");
        p_org_name = Preference.getSharePrefrerenceStringData(appContext, "org_name");
    }


    /**
     * Converts the reply into a map with Jackson and passes it to dataSetting, which updates the
     * screen; TransitData ignores the returned map. If Jackson fails, the empty HashMap is passed
     * on and the list gets an empty adapter.
     */
    public Map<String, Map<String, Object>> getMapFromJsonObject(JSONObject jObj) {
        Map<String, Map<String, Object>> map = new HashMap<>();
        try {
            map = new ObjectMapper().readValue(jObj.toString(), Map.class);
            PrintLog.PrintDebug("map :: ",  map + "...");

        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        PrintLog.PrintDebug("Transit 정보_map",  map + "...");
        dataSetting(map);
        return map;
    }

    /**
     * Rebuilds the list from the row map. For "운송자" it also sets the start and end buttons, the
     * call icon, waybillListed and p_code.
     */
    private void dataSetting(Map<String, Map<String, Object>> map) {
        TransitListAdapter adapter = new TransitListAdapter();
        // Rows are read by the keys "1" to map.size(), so the reply must hold exactly those
        // numbered keys. Any extra top-level key raises the count, and a missing key makes map.get
        // return null and throw, which TransitData's onPostExecute catches.
        for(int i = 1; i < map.size() + 1; i++){
            String key = String.valueOf(i);

            // Rows whose db_state is "D" are skipped for both categories.
            if(!map.get(key).get("db_state").equals("D")) {

                if (p_category.equals("운송자")) {
                    if (map.get(key).get("waybill_state").equals("I") || map.get(key).get("waybill_state").equals("A") || map.get(key).get("waybill_state").equals("R")) {
                        if (map.get(key).get("waybill_state").equals("I") || map.get(key).get("waybill_state").equals("A")) {
                            if(map.get(key).get("waybill_state").equals("I")) {
                                callImage.setVisibility(View.VISIBLE);
                            }
                            startButton.setVisibility(View.GONE);
                            endButton.setVisibility(View.VISIBLE);
                        } else {
                            startButton.setVisibility(View.VISIBLE);
                            endButton.setVisibility(View.GONE);
                            callImage.setVisibility(View.GONE);
                        }
                        waybillListed = true;
                    }else {
                        continue;
                    }
                    TransitItem item = new TransitItem();
                    item.setState((String) map.get(key).get("waybill_state"));
                    item.setCode(String.valueOf(map.get(key).get("waybill_code")));
                    // Overwritten for each listed row, so p_code ends as the code of the last one.
                    // String.valueOf also turns a numeric code into text.
                    p_code = String.valueOf(map.get(key).get("waybill_code"));
                    item.setOrgName((String) map.get(key).get("org_name"));
                    item.setChemicalName((String) map.get(key).get("chemical_name"));
                    item.setChemicalSeq((String) map.get(key).get("chemical_seq"));
                    item.setCapacity((String) map.get(key).get("capacity"));
                    item.setStartLocation((String) map.get(key).get("start_location"));
                    item.setStartLocationDetail((String) map.get(key).get("start_location_detail"));
                    item.setEndLocation((String) map.get(key).get("end_location"));
                    item.setEndLocationDetail((String) map.get(key).get("end_location_detail"));
                    item.setTransCellphone((String) map.get(key).get("transporter_cellphone"));
                    item.setTransName((String) map.get(key).get("transporter_name"));
                    adapter.addItem(item);
                } else if (p_category.equals("기업체")) {
                    if (map.get(key).get("waybill_state").equals("I") || map.get(key).get("waybill_state").equals("A")) {
                        TransitItem item = new TransitItem();
                        item.setState((String) map.get(key).get("waybill_state"));
                        item.setCode(String.valueOf(map.get(key).get("waybill_code")));
                        item.setChemicalName((String) map.get(key).get("chemical_name"));
                        item.setCapacity((String) map.get(key).get("capacity"));
                        item.setStartLocation((String) map.get(key).get("start_location"));
                        item.setStartLocationDetail((String) map.get(key).get("start_location_detail"));
                        item.setEndLocation((String) map.get(key).get("end_location"));
                        item.setEndLocationDetail((String) map.get(key).get("end_location_detail"));
                        item.setTransCellphone((String) map.get(key).get("transporter_cellphone"));
                        item.setTransName((String) map.get(key).get("transporter_name"));
                        adapter.addItem(item);
                    }
                }
            }
        }
        listView.setAdapter(adapter);

        // Hidden here on success; the error paths in TransitData hide it themselves.
        loadingProgress.setVisibility(View.GONE);
    }

    /**
     * Handles every tappable view registered in setLayout. The call icon and the end button first
     * ask for confirmation, and cancelling only dismisses the dialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Intent intent;
            switch(v.getId()){
                case R.id.main_menu:
                    menuActivity.openDrawer();
                    break;

                case R.id.main_call:
                    alertView = new AlertView(MainActivity.this, getString(R.string.main_call), getString(R.string.ok), null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertView.dismiss();
                            // On confirm, checkPermission sends CallInfo at once if location is
                            // already granted; otherwise it requests the grant, and the call goes
                            // out from onRequestPermissionsResult.
                            checkPermission();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertView.dismiss();
                            alertView = null;
                        }
                    });
                    alertView.show();
                    break;

                case R.id.start_btn:
                    // A transporter with a listed waybill goes to TransStartCheckActivity and one
                    // without goes to TransitStartActivity2; a company goes to
                    // TransitStartActivity.
                    if(p_category.equals("운송자")) {
                        if (waybillListed == true) {
                            intent = new Intent(MainActivity.this, TransStartCheckActivity.class);
                        }else {
                            intent = new Intent(MainActivity.this, TransitStartActivity2.class);
                        }
                        startActivity(intent);
                    }else if(p_category.equals("기업체")){
                        intent = new Intent(MainActivity.this, TransitStartActivity.class);
                        startActivity(intent);
                    }
                    break;

                case R.id.end_btn:
                    alertView = new AlertView(MainActivity.this, getString(R.string.trans_end_check), getString(R.string.ok), null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertView.dismiss();
                            // Type "1" marks the current waybill D and, on success, restarts this
                            // screen.
                            new StopInfo().execute("1");
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertView.dismiss();
                            alertView = null;
                        }
                    });
                    alertView.show();
                    break;

                case R.id.transit_btn:
                    intent = new Intent(MainActivity.this, TransitInfoSearchActivity.class);
                    startActivity(intent);
                    break;

                case R.id.main_btn:
                    // Repeats the load done in onCreate, without resetting the name text.
                    if(p_category.equals("운송자")) {
                        // waybillListed is reset only for "운송자", the only category that uses it.
                        waybillListed = false;
                        menuLayout.setVisibility(View.VISIBLE);
                        transitButton.setVisibility(View.GONE);
                        new TransitData().execute("1");
                    }else if(p_category.equals("기업체")){
                        menuLayout.setVisibility(View.GONE);
                        transitButton.setVisibility(View.VISIBLE);
                        new TransitData().execute("2");
                    }
                    break;

            }
        }
    };



    @Override
    public void onStartListener() {
        if(actionBar != null){
            if(actionBar.isShowing()){
                actionBar.hide();
            }
        }
    }

    @Override
    public void onStopListener() {
        if(actionBar != null){
            if(!actionBar.isShowing()){
                actionBar.show();
            }
        }
    }

    /**
     * Only closes an open drawer and otherwise does nothing. Back key presses are consumed by
     * onKeyDown, which calls Activity's own onBackPressed to exit.
     */
    @Override
    public void onBackPressed() {
        if (menuActivity.isDrawerOpen()) {
            menuActivity.closeDrawer();
            return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {			//2초에 한번만
        // Exit needs two back presses at most FINISH_INTERVAL_TIME apart. A press at 10000 ms
        // stores the time and shows a toast; a second at 11500 ms gives 1500 and exits, while one
        // at 12500 ms gives 2500 and starts over. Since backPressedTime starts at 0, the first
        // press never falls within the window, and a negative interval is handled the same way.
        long tempTime 		= System.currentTimeMillis();
        long intervalTime 	= tempTime - backPressedTime;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (menuActivity.isDrawerOpen()) {
                menuActivity.closeDrawer();

            } else {

                if ( 0 <= intervalTime && FINISH_INTERVAL_TIME >= intervalTime ){
                    // Calls Activity's handler, skipping this class's override, so the activity
                    // finishes.
                    super.onBackPressed();
                } else {
                    backPressedTime = tempTime;
                    Toast toast = Toast.makeText(this, "'뒤로'버튼을 한번 더 누르시면 종료됩니다", Toast.LENGTH_SHORT);

                    // Enlarges the toast text to 15dip through the first child of its default
                    // view, which is taken to be the TextView.
                    ViewGroup group = (ViewGroup) toast.getView();
                    TextView messageTextView = (TextView) group.getChildAt(0);
                    messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
                    toast.show();
                }
            }
            // Back is always consumed, even when it only closed the drawer.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermission() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        ConfigURL.APP_PERMISSION_LOCATION);
            } else {
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

                    alertView = new AlertView(MainActivity.this, getString(R.string.please_allow_permission ), getString(R.string.ok), getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertView.dismiss();
                            alertView = null;
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                            finish();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertView.dismiss();
                            alertView = null;
                        }
                    });
                    alertView.show();

                } else {
                    loadingProgress.setVisibility(View.VISIBLE);
                    Preference.putSharePrefrerenceStringData(MainActivity.this, "gps_service_agreement", "true");
                    new CallInfo().execute();
                }
            }
        } else {
            loadingProgress.setVisibility(View.VISIBLE);
            Preference.putSharePrefrerenceStringData(MainActivity.this, "gps_service_agreement", "true");
            new CallInfo().execute();
        }
    }

    /**
     * Shown after the location request is denied.
     */
    private void createPermissionPopup() {
        new PermissionDialog(MainActivity.this).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case ConfigURL.APP_PERMISSION_LOCATION:
                // Granted: the emergency call is sent here, because the request in checkPermission
                // did not send it. An interrupted request brings empty arrays and counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadingProgress.setVisibility(View.VISIBLE);
                    Preference.putSharePrefrerenceStringData(MainActivity.this, "gps_service_agreement", "true");
                    new CallInfo().execute();
                } else {
                    Toast.makeText(MainActivity.this, R.string.denied, Toast.LENGTH_SHORT).show();
                    createPermissionPopup();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location updates started by the Gpsinfo that the last CallInfo created; each
        // CallInfo stops the one before it.
        if (gpsInfo != null) {
            gpsInfo.stopUsingGPS();
            gpsInfo = null;
        }
    }

}
