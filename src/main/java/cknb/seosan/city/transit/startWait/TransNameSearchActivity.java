/*
 * Lets the user search transporters by name and pick one. Tapping search starts the NameInfo
 * AsyncTask, which posts the trimmed, URL-encoded name in the background and parses the JSON reply
 * on the UI thread. A reply keyed "1", "2" and so on becomes TransitItem rows through
 * getMapFromJsonObject and dataSetting, and those rows fill the list. If building the rows throws
 * and the reply's state is "N", its error text is shown in a dialog. Picking a row starts
 * TransitStartWaitActivity with the transporter's name, cellphone and sequence as extras.
 */
package cknb.seosan.city.transit.startWait;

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
import cknb.seosan.city.transit.NameListAdapter;
import cknb.seosan.city.transit.TransitItem;
import cknb.seosan.city.utils.AlertView;
import cknb.seosan.city.utils.PrintLog;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TransNameSearchActivity extends Activity {

    /**
     * 운송시작 대기화면 운송자 검색 Activity
     */

    Context context;

    Button searchButton;
    EditText nameEditText;

    RelativeLayout backLayout;
    ListView listView;

    AlertView alertView;

    /**
     * Each tap on btn_search starts a new NameInfo, so several requests can be running at once.
     * The last one to finish sets the list's adapter.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.btn_back:
                    onBackPressed();
                    break;
                case R.id.btn_search:
                    // The empty String array becomes the varargs array itself, so doInBackground
                    // receives a String[] and its cast holds. No value is read from it.
                    new NameInfo().execute(new String[0]);
                    break;
            }
        }
    };

    /**
     * Expects the top-level keys to be the strings "1" to map.size() with no gaps; for
     * {"1":{…},"2":{…}} the size is 2 and keys "1" and "2" are read. A reply such as
     * {"state":"N","error":"…"} also has size 2, but map.get("1") returns null and the inner get
     * throws NullPointerException, which showResult catches to show the dialog. An empty map gives
     * an empty adapter and clears the list.
     */
    private void dataSetting(Map<String, Map<String, Object>> map){

        NameListAdapter adapter = new NameListAdapter();

        for( int i=1 ; i <= map.size() ; i++){
            String key = String.valueOf(i);
            TransitItem item = new TransitItem();
            item.setTransSeq((String)map.get(key).get("user_seq"));
            // String.valueOf turns a missing or non-string name into text such as "null". user_seq
            // and manager_cellphone are cast instead, so they must be strings or absent.
            item.setTransName(String.valueOf(map.get(key).get("manager_name")));
            item.setTransCellphone((String) map.get(key).get("manager_cellphone"));
            adapter.addItem(item);
        }
        listView.setAdapter(adapter);
    }

    private void setLayout(){

        backLayout = findViewById(R.id.btn_back);
        searchButton = findViewById(R.id.btn_search);
        nameEditText = findViewById(R.id.edit_name);
        listView = findViewById(R.id.listview);

        backLayout.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
    }

    /**
     * Parses the JSONObject's text with Jackson into nested maps, then hands the result to
     * dataSetting before returning it. Jackson parse and mapping failures are only logged and
     * leave the empty HashMap. Exceptions thrown inside dataSetting pass on to the caller.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getMapFromJsonObject(JSONObject jsonObject) {

        Map<String, Map<String, Object>> map = new HashMap<String, Map<String, Object>>();

        try {
            // convert JSONObject to Map
            ObjectMapper mapper = new ObjectMapper();
            map = mapper.readValue(jsonObject.toString(), Map.class);
            PrintLog.PrintDebug("map :: ", map + "...");

        } catch (JsonParseException e) { e.printStackTrace();
        } catch (JsonMappingException e) { e.printStackTrace();
        } catch (IOException e) { e.printStackTrace();
        }

        dataSetting(map);

        return map;
    }

    private class NameInfo extends AsyncTask {

        @SuppressLint("WrongThread")
        protected String requestTransByName(String...strings){

            HttpConnection httpConnection = new HttpConnection(context);

            // An empty field gives null and skips encoding. Otherwise the trimmed text is used, so
            // a field holding only spaces is sent as an empty value.
            String user_name;
            if(nameEditText.getText().toString().length() == 0){user_name = null;}
            else{ user_name = nameEditText.getText().toString().trim();}

            if(user_name != null){
                // UTF-8 URL encoding escapes non-ASCII names and reserved characters such as & or
                // =, so the body stays a single key=value pair.
                try { user_name = URLEncoder.encode(user_name, "UTF-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
            }

            String url = "https://api.example/app/appGetTransbyName.html";
            String param = "user_name=" + user_name;

            // The body is sent as form-style parameters, and the reply is returned as whatever
            // HttpConnection gives back. showResult does nothing when that value is null.
            String result = httpConnection.httpConnectionPostData(url, param);
            PrintLog.PrintDebug("운송자 정보", result);

            return result;

        }

        /**
         * Runs on the UI thread through onPostExecute. state and error are each read in their own
         * try, so a missing key leaves that one null without stopping the list build.
         */
        protected void showResult(String result){
            super.onPostExecute(result);
            if (result != null) {
                JSONObject jsonObject;
                try {

                    jsonObject = new JSONObject(result);

                    String state = null;
                    String error = null;
                    try { state = jsonObject.getString("state"); } catch (Exception e) {}
                    try { error = jsonObject.getString("error"); } catch (Exception e) {}

                    try {
                        getMapFromJsonObject(jsonObject);
                    } catch (Exception e) {
                        try {
                            // state is null when the reply had no state key; the exception that
                            // follows is caught and logged below.
                            if(state.equals("N")){
                                alertView = new AlertView(context, error, null, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Dismissing is the dialog's only action, and the list keeps
                                    // its earlier contents.
                                    alertView.dismiss();
                                }}, null);
                                alertView.show();
                            }

                        } catch (Exception e2) { e2.printStackTrace(); }
                    }

                } catch (Exception e) { e.printStackTrace(); }

            }
        }

        /**
         * Runs off the UI thread, and its return value is passed to onPostExecute.
         */
        @SuppressLint("WrongThread")
        @Override
        protected Object doInBackground(Object[] objects) {
            return requestTransByName((String[])objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_name_search);
        context = this;

        setLayout();

        // Each row's TransitItem supplies the three extras. This activity stays on the back stack
        // beneath the one it starts.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                TransitItem item = (TransitItem) adapterView.getItemAtPosition(i);
                Intent intent = new Intent(TransNameSearchActivity.this, TransitStartWaitActivity.class);
                intent.putExtra("trans_name", item.getTransName());
                intent.putExtra("trans_cellphone", item.getTransCellphone());
                intent.putExtra("trans_seq", item.getTransSeq());
                startActivity(intent);

            }
        });

    }

    /**
     * Any touch that reaches the activity without being handled by a child hides the keyboard
     * opened for nameEditText and is reported as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm_key = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm_key.hideSoftInputFromWindow(backLayout.getWindowToken(), 0);

        return true;
    }
}
