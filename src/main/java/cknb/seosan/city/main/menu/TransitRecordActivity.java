/*
 * Loads the current user's waybill list from the server and shows one part of it in a ListView.
 * onCreate starts TransitData, which posts the stored user sequence on a worker thread. The JSON
 * reply becomes a map of maps through Jackson, and dataSetting turns the matching entries into
 * TransitItem rows for a new TransitListAdapter. The list is filled only once per screen creation.
 */
package cknb.seosan.city.main.menu;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cknb.seosan.city.R;
import cknb.seosan.city.network.HttpConnection;
import cknb.seosan.city.transit.TransitItem;
import cknb.seosan.city.transit.TransitListAdapter;
import cknb.seosan.city.utils.Preference;
import cknb.seosan.city.utils.PrintLog;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TransitRecordActivity extends Activity {
    Context context;
    ListView listView;
    RelativeLayout backLayout;
    /**
     * Expects entries keyed "1" up to map.size(). It keeps an entry only when its db_state is not
     * "D" and its waybill_state is "D". For example, with three entries whose states are D, A and
     * D and none deleted, items 1 and 3 are shown.
     */
    private void dataSetting(Map<String, Map<String, Object>> map) {
        TransitListAdapter adapter = new TransitListAdapter();
        // A key missing from this range makes get return null and the chained call throw. That
        // exception reaches the catch in showTransitList, and then no adapter is set.
        for(int i=1;i<map.size()+1;i++) {
            TransitItem itemInfo;
            if(!map.get(String.valueOf(i)).get("db_state").equals("D")&&
                    (map.get(String.valueOf(i)).get("waybill_state")=="D"|| map.get(String.valueOf(i)).get("waybill_state").equals("D"))) {
                itemInfo = new TransitItem();

                itemInfo.setState((String) map.get(String.valueOf(i)).get("waybill_state"));
                // String.valueOf accepts a code that Jackson read as a number, while the other
                // fields are cast and must be JSON strings.
                itemInfo.setCode(String.valueOf(map.get(String.valueOf(i)).get("waybill_code")));
                itemInfo.setChemicalName((String) map.get(String.valueOf(i)).get("chemical_name"));
                itemInfo.setCapacity((String) map.get(String.valueOf(i)).get("capacity"));
                itemInfo.setStartLocation((String) map.get(String.valueOf(i)).get("start_location"));
                itemInfo.setStartLocationDetail((String) map.get(String.valueOf(i)).get("start_location_detail"));
                itemInfo.setEndLocation((String) map.get(String.valueOf(i)).get("end_location"));
                itemInfo.setEndLocationDetail((String) map.get(String.valueOf(i)).get("end_location_detail"));
                itemInfo.setTransCellphone((String) map.get(String.valueOf(i)).get("transporter_cellphone"));
                itemInfo.setTransName((String) map.get(String.valueOf(i)).get("transporter_name"));

                adapter.addItem(itemInfo);

               }

        }
        // The adapter is set even when no entry matches, which leaves the list empty.
        listView.setAdapter(adapter);
    }
    /**
     * Turns the reply into nested maps and then fills the list. If Jackson fails, the empty
     * HashMap created first is used, which gives an empty list.
     */
    public Map<String, Map<String, Object>> getMapFromJsonObject(JSONObject jsonObject){
        Map<String, Map<String, Object>> map = new HashMap<String, Map<String, Object>>();
        try {
            // readValue with Map.class produces a LinkedHashMap whose values are themselves maps
            // for object entries, which dataSetting relies on.
            map = new ObjectMapper().readValue(jsonObject.toString(), Map.class);
            PrintLog.PrintDebug("map :: ", map + "...");
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        PrintLog.PrintDebug("Transit 정보_map",map + "...");
        // Runs from onPostExecute, so the adapter is set on the main thread.
        dataSetting(map);
        return map;
    }
    /**
     * Raw AsyncTask: the network call runs in doInBackground and parsing plus list filling run in
     * onPostExecute.
     */
    private class TransitData extends AsyncTask {
        protected String requestTransitList(String... strings) {
            HttpConnection mHttpConnection = new HttpConnection(context);
            // The stored user_seq is used as transporter_seq, so the list covers the signed-in
            // user's waybills.
            String postData = "transporter_seq=" + Preference.getSharePrefrerenceStringData(context, "user_seq");
            String result = mHttpConnection.httpConnectionPostData("https://transit-portal.example/app/appGetWBListbyTrans.html", postData);
            PrintLog.PrintDebug("Transit 정보",result);
            return result;
        }

        protected void showTransitList(String result) {
            super.onPostExecute(result);
            if (result != null) {

                try {
                    JSONObject jsonData = new JSONObject(result);
                // Parsing and list filling share this try block, so any JSON or map error is only
                // logged and the list stays unset.
                getMapFromJsonObject(jsonData);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                return;
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return requestTransitList((String[])objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            showTransitList((String)result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_record);
        context = TransitRecordActivity.this;
        listView = findViewById(R.id.listview);
        backLayout = findViewById(R.id.btn_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The request is started once, here, and is not repeated in onResume.
        new TransitData().execute(new String[0]);
    }
}
