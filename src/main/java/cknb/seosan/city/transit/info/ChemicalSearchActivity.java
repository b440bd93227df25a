/*
 * Lets the user search chemicals by name. Tapping search URL-encodes the text field and posts it
 * to a search endpoint on a background task. The JSON reply is parsed by getMapFromJsonObject into
 * nested maps, and dataSetting builds a fresh adapter from them that replaces the list's adapter.
 * Touching outside the widgets hides the keyboard.
 */
package cknb.seosan.city.transit.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cknb.seosan.city.R;
import cknb.seosan.city.network.HttpConnection;
import cknb.seosan.city.transit.ChemicalAdapter;
import cknb.seosan.city.transit.TransitItem;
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

public class ChemicalSearchActivity extends Activity {

    Context context;
    RelativeLayout backLayout;
    EditText chemicalEdit;
    ListView resultList;
    Button searchButton;
    String searchWord;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId){
                case R.id.btn_back :
                    onBackPressed();
                    break;
                case R.id.btn_search :
                    // Each tap starts a new task and earlier ones are not cancelled, so every task
                    // that completes replaces the list again.
                    new ChemicalInfo().execute();
                    break;
            }
        }
    };

    private void dataSetting(Map<String, Map<String, Object>> map){
        ChemicalAdapter adapter = new ChemicalAdapter();

        // Expects the top-level keys to be "1" through map.size() with no gaps, so a map of size 3
        // is read as "1", "2", "3". A missing key makes map.get return null, and the
        // NullPointerException reaches onPostExecute's catch, so the old list stays. An empty map
        // runs no iterations and sets an empty adapter.
        for (int x = 1; x < (map.size() + 1); x++) {
            String key = String.valueOf(x);
            TransitItem item = new TransitItem();

            // chemical_seq and chemical_name_en are cast, so a non-string value throws
            // ClassCastException. chemical_name goes through String.valueOf, which accepts any
            // type and gives "null" for a null value.
            item.setChemicalSeq((String) map.get(key).get("chemical_seq"));
            item.setChemicalName(String.valueOf(map.get(key).get("chemical_name")));
            item.setChemicalNameEN((String) map.get(key).get("chemical_name_en"));

            adapter.addItem(item);
        }

        resultList.setAdapter(adapter);
    }

    private void setLayout(){
        backLayout = findViewById(R.id.btn_back);
        searchButton = findViewById(R.id.btn_search);
        chemicalEdit = findViewById(R.id.edit_chemical);
        resultList = findViewById(R.id.listview);

        backLayout.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chemical_search);
        context = this;

        setLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 키보드 내리기
        InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the window supplies a usable token. Returning true consumes touches that no
        // child view handled.
        mgr.hideSoftInputFromWindow(backLayout.getWindowToken(), 0);
        return true;
    }

    private class ChemicalInfo extends AsyncTask {
        @Override
        @SuppressLint("WrongThread")
        protected String doInBackground(Object[] objects) {
            HttpConnection httpConnection = new HttpConnection(context);

            String result;

            searchWord = chemicalEdit.getText().toString();
            try {
                // Form-encodes the text, so "acetic acid" becomes "acetic+acid". Every Java
                // platform must support UTF-8, so this catch is not expected to run.
                searchWord = URLEncoder.encode(searchWord, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            result =  httpConnection.httpConnectionPostData("https://api.example/app/appSearchMaterial.html", "search_word=" + searchWord);


            PrintLog.PrintDebug("chemical 정보", result);

            return result;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            // A null reply leaves the list unchanged. Text that is not valid JSON throws here, and
            // the exception is only printed.
            if(object != null){
                try{
                    JSONObject rootJsonObject = new JSONObject((String) object);
                    getMapFromJsonObject(rootJsonObject);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public Map<String, Map<String, Object>> getMapFromJsonObject( JSONObject object )
    {
        Map<String, Map<String, Object>> map = new HashMap<String, Map<String, Object>>();
        try {
            // The JSONObject is turned back into text and reparsed by Jackson into a raw Map. On
            // any parse error the empty HashMap created above is kept, which leads to an empty
            // list.
            map = new ObjectMapper().readValue( object.toString(), Map.class );
            PrintLog.PrintDebug("map :: ", map+"...");
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        dataSetting(map);
        return map;
    }

}
