/*
 * Lets the user pick a waybill to start. For users whose stored category is "기업체", it fetches the
 * organisation's waybill list, keeps only entries not marked deleted and in state "R", and shows
 * them in a list. Tapping a row asks for confirmation, stores the row's code in the "waybill_code"
 * preference, and opens TransNameSearchActivity. Independently, the search button posts the typed
 * waybill code. The reply is parsed into this activity's fields, and on "Y" those fields are
 * forwarded as extras to TransitStartSearchActivity; on "N" the server's message is shown. Network
 * calls run in AsyncTasks, and all parsing and view work happens in their onPostExecute on the UI
 * thread.
 */
package cknb.seosan.city.transit.start;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cknb.seosan.city.R;
import cknb.seosan.city.network.HttpConnection;
import cknb.seosan.city.transit.CleanCode;
import cknb.seosan.city.transit.TransitItem;
import cknb.seosan.city.transit.TransitListAdapter;
import cknb.seosan.city.transit.startWait.TransNameSearchActivity;
import cknb.seosan.city.utils.AlertView;
import cknb.seosan.city.utils.Preference;
import cknb.seosan.city.utils.PrintLog;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TransitStartActivity extends Activity {

    Context context;
    AlertView alertView;
    /**
     * Created in onCreate before any task can run, and used only when a code search reply is
     * handled.
     */
    CleanCode cleanCode;
    /**
     * Loaded from the "category" preference in setLayout, so setLayout must run before this is
     * read.
     */
    String category;

    ListView listView;
    RelativeLayout backLayout;  // 뒤로가기 layout
    Button searchButton;
    EditText codeEdit;

    /**
     * Overwritten in full on every code search reply; a key missing from the reply sets its field
     * to null instead of keeping the previous search's value.
     */
    String state, error, waybillSeq, orgName, chemicalSeq, chemicalName,
            startLocation, startLocationDetail, endLocation, endLocationDetail,
            capacity, createdAt, startAt, endAt, waybillCode, waybillState,
            transporterName, transporterCellphone;


    @Override
    @SuppressLint("WrongViewCast")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_start);

        context = this;

        cleanCode = new CleanCode();
        setLayout();

        // Only the "기업체" category loads the list automatically; other users can still search by
        // code.
        if(category.equals("기업체")) {
            TransitData transitData = new TransitData();
            transitData.execute(new String[0]);
        }

        // Each tap first shows a confirmation dialog; the row is read from the adapter only when
        // the user confirms.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alertView = new AlertView(context,
                        getString(R.string.trans_click), null, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertView.dismiss();

                        TransitItem transitItem = (TransitItem) parent.getItemAtPosition(position);
                        // The chosen code is passed to the next screen through shared preferences
                        // rather than as an Intent extra.
                        Preference.putSharePrefrerenceStringData(context, "waybill_code", transitItem.getCode());

                        Intent intent = new Intent(TransitStartActivity.this, TransNameSearchActivity.class);
                        startActivity(intent);
                    }
                }, null);
                alertView.show();
            }
        });
    }

    // 뷰 설정 및 리스너 등록
    private void setLayout() {
        listView = findViewById(R.id.listview);
        backLayout = findViewById(R.id.btn_back);
        searchButton = findViewById(R.id.btn_search);
        codeEdit = findViewById(R.id.edit_code);

        backLayout.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);

        category = Preference.getSharePrefrerenceStringData(context, "category");
    }

    // 리스너
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    onBackPressed();
                    break;
                // Each search click builds a new task, because an AsyncTask instance can be
                // executed only once.
                case R.id.btn_search:
                    CodeInfo codeInfo = new CodeInfo();
                    codeInfo.execute(new String[0]);
                    break;
            }
        }
    };

    // 운송장 코드로 운송정보를 가져오기 위한 AsyncTask
    // url, data를 httpConnection으로 전달하여 json 형태로 정보를 받아와 확인
    private class CodeInfo extends AsyncTask {

        /**
         * The annotation silences lint's thread check, since codeEdit is read from the background
         * thread.
         */
        @SuppressLint("WrongThread")
        protected String requestWaybillInfo(String... strings) {
            String code, response;
            final String url = "https://waybill.example/city/app/appGetWBbyWBcode.html";

            HttpConnection httpConnection = new HttpConnection(context);

            // An empty field makes code null, so the body becomes the text "waybill_code=null".
            if (codeEdit.getText().toString().length() == 0) {
                code = null;
            } else {
                // A non-empty code is trimmed but not URL-encoded before it goes into the body.
                code = codeEdit.getText().toString().trim();
            }

            String data = "waybill_code=" + code;

            response = httpConnection.httpConnectionPostData(url, data);
            PrintLog.PrintDebug("waybill_code : ", response);

            return response;
        }

        protected void applyWaybillInfo(String response) {
            // AsyncTask's own onPostExecute does nothing, so this call has no effect.
            super.onPostExecute(response);
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);

                    // Each key is read in its own try, so one missing key nulls only that field
                    // and the remaining keys are still read.
                    try {
                        state = json.getString("state");
                    } catch (Exception e) {
                        state = null;
                    }
                    try {
                        // The message shown for state "N" is read from the key "erorr".
                        error = json.getString("erorr");
                    } catch (Exception e) {
                        error = null;
                    }
                    try {
                        waybillSeq = json.getString("waybill_seq");
                    } catch (Exception e) {
                        waybillSeq = null;
                    }
                    try {
                        orgName = json.getString("org_name");
                    } catch (Exception e) {
                        orgName = null;
                    }
                    try {
                        chemicalSeq = json.getString("chemical_seq");
                    } catch (Exception e) {
                        chemicalSeq = null;
                    }
                    try {
                        chemicalName = json.getString("chemical_name");
                    } catch (Exception e) {
                        chemicalName = null;
                    }
                    try {
                        startLocation = json.getString("start_location");
                    } catch (Exception e) {
                        startLocation = null;
                    }
                    try {
                        startLocationDetail = json.getString("start_location_detail");
                    } catch (Exception e) {
                        startLocationDetail = null;
                    }
                    try {
                        endLocation = json.getString("end_location");
                    } catch (Exception e) {
                        endLocation = null;
                    }
                    try {
                        endLocationDetail = json.getString("end_location_detail");
                    } catch (Exception e) {
                        endLocationDetail = null;
                    }
                    try {
                        capacity = json.getString("capacity");
                    } catch (Exception e) {
                        capacity = null;
                    }
                    try {
                        createdAt = json.getString("created_at");
                    } catch (Exception e) {
                        createdAt = null;
                    }
                    try {
                        startAt = json.getString("start_at");
                    } catch (Exception e) {
                        startAt = null;
                    }
                    try {
                        endAt = json.getString("end_at");
                    } catch (Exception e) {
                        endAt = null;
                    }
                    try {
                        waybillCode = json.getString("waybill_code");
                    } catch (Exception e) {
                        waybillCode = null;
                    }
                    try {
                        waybillState = json.getString("waybill_state");
                    } catch (Exception e) {
                        waybillState = null;
                    }
                    try {
                        transporterName = json.getString("transporter_name");
                    } catch (Exception e) {
                        transporterName = null;
                    }
                    try {
                        transporterCellphone = json.getString("transporter_cellphone");
                    } catch (Exception e) {
                        transporterCellphone = null;
                    }

                    // The state and both transporter values pass through CleanCode before use, so
                    // the next screen receives its output rather than the raw server strings.
                    waybillState = cleanCode.trans_state(waybillState);
                    transporterName = cleanCode.trans_null(transporterName);
                    transporterCellphone = cleanCode.trans_null(transporterCellphone);

                    // Only "N" and "Y" lead to an action; any other state shows nothing.
                    if (state.equals("N")) {
                        alertView = new AlertView(context,
                                error, null, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertView.dismiss();
                            }
                        }, null);
                        alertView.show();

                    } else if (state.equals("Y")) {
                        // Several extras are renamed for the next screen; for example,
                        // start_location_detail is sent as "start_d_location", and
                        // transporter_name is sent as "trans_name".
                        Intent intent = new Intent(TransitStartActivity.this, TransitStartSearchActivity.class);
                        intent.putExtra("waybill_state", waybillState);
                        intent.putExtra("waybill_code", waybillCode);
                        intent.putExtra("chemical_name", chemicalName);
                        intent.putExtra("capacity", capacity);
                        intent.putExtra("start_location", startLocation);
                        intent.putExtra("start_d_location", startLocationDetail);
                        intent.putExtra("end_location", endLocation);
                        intent.putExtra("end_d_location", endLocationDetail);
                        intent.putExtra("trans_name", transporterName);
                        intent.putExtra("trans_cellphone", transporterCellphone);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // This catch also covers a reply that is not a JSON object, in which case
                    // nothing is shown.
                    e.printStackTrace();
                }
            }
        }

        @SuppressLint("WrongThread")
        @Override
        protected Object doInBackground(Object[] objects) {
            // execute is called with a String[], so this cast holds; requestWaybillInfo ignores
            // its arguments.
            return requestWaybillInfo((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyWaybillInfo((String) o);
        }
    }


    // 운송정보 전체 리스트를 가져오기 위한 AsyncTask
    // url, data를 httpConnection으로 전달하여 json 형태로 정보를 받아와 확인
    private class TransitData extends AsyncTask{

        protected String requestWaybillList(String... strings) {
            String response;
            final String url = "https://waybill.example/city/app/appWayBillList.html";

            HttpConnection httpConnection = new HttpConnection(context);

            // The list is requested for the organisation stored as "user_seq". That value is
            // appended without URL encoding.
            String data = "org_seq=" + Preference.getSharePrefrerenceStringData(context, "user_seq");

            response = httpConnection.httpConnectionPostData(url, data);
            PrintLog.PrintDebug("Transit 정보", response);

                return response;
        }

        protected void applyWaybillList(String response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Builds the list on the UI thread; any exception raised while building it is
                    // caught just below, and then the list gets no adapter.
                    getMapFromJsonObject(json);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return requestWaybillList((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyWaybillList((String) o);
        }
    }

    /**
     * Re-reads the org.json object with Jackson by going through its JSON text, which gives nested
     * maps. It then fills the list from that result and returns it. If Jackson fails, the empty
     * HashMap created above is used instead.
     */
    public Map<String, Map<String, Object>> getMapFromJsonObject( JSONObject jsonObj ) {
        Map<String, Map<String, Object>> map = new HashMap<String, Map<String, Object>>();
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Read as a raw Map, so the declared nested type is not checked. Each top-level value
            // must actually be a JSON object for dataSetting's casts to hold.
            map = mapper.readValue(jsonObj.toString(), Map.class);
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
     * Builds a fresh adapter from the map and replaces the list's adapter, so repeated loads do
     * not add rows twice.
     */
    private void dataSetting(Map<String, Map<String, Object>> map) {
        TransitListAdapter adapter = new TransitListAdapter();

        // 리스트 뿌리기
        System.out.println(map.get("1"));
        // These prints read entry "1" directly, so the reply must contain it. If it does not, an
        // exception ends list building here, and the list keeps its previous adapter.
        System.out.println("@@@@@@@"+map.get("1").get("waybill_seq"));

        PrintLog.PrintDebug("Transit 정보_dataSetting", map + "...");

        // Assumes the top-level keys are exactly "1" through the entry count. For example, with
        // keys "1", "2" and "3", the size is 3 and i runs 1, 2, 3. A gap such as "1" and "3" makes
        // map.get("2") return null, which throws before the adapter is set.
        for (int i = 1; i < map.size()+1; i ++) {
            // Entries whose db_state is "D" are skipped; every entry must have a db_state value.
            if (!map.get(String.valueOf(i)).get("db_state").equals("D")) {
                // Only waybills whose state is "R" are added to the list.
                if (map.get(String.valueOf(i)).get("waybill_state") == "R" || map.get(String.valueOf(i)).get("waybill_state").equals("R")) {
                    TransitItem transitItem = new TransitItem();

                    transitItem.setState((String)map.get(String.valueOf(i)).get("waybill_state"));
                    // The code goes through String.valueOf so that it works whether Jackson read
                    // it as a number or a string. The other fields are cast straight to String, so
                    // each must be a JSON string or null.
                    transitItem.setCode(String.valueOf(map.get(String.valueOf(i)).get("waybill_code")));
                    transitItem.setChemicalName((String)map.get(String.valueOf(i)).get("chemical_name"));
                    transitItem.setChemicalSeq((String)map.get(String.valueOf(i)).get("chemical_seq"));
                    transitItem.setCapacity((String)map.get(String.valueOf(i)).get("capacity"));
                    transitItem.setStartLocation((String)map.get(String.valueOf(i)).get("start_location"));
                    transitItem.setStartLocationDetail((String)map.get(String.valueOf(i)).get("start_location_detail"));
                    transitItem.setEndLocation((String)map.get(String.valueOf(i)).get("end_location"));
                    transitItem.setEndLocationDetail((String)map.get(String.valueOf(i)).get("end_location_detail"));
                    transitItem.setTransCellphone((String)map.get(String.valueOf(i)).get("transporter_cellphone"));
                    transitItem.setTransName((String)map.get(String.valueOf(i)).get("transporter_name"));

                    adapter.addItem(transitItem);
                }
            }
        }
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that no child view consumes hides the soft keyboard, and returning true marks
        // the event as handled.
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(backLayout.getWindowToken(), 0);
        return true;
    }

}
