/*
 * Looks up a waybill by the code the user types. Tapping search posts the code to the lookup
 * endpoint on a background task, and the state in the reply decides what happens. For "N" the
 * reply's error text is shown in a dialog. For "Y" the returned code is saved to shared
 * preferences under "waybill_code" and TransitInfoActivity is started, which reads that key when
 * it fetches the full details.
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
import android.widget.EditText;
import android.widget.RelativeLayout;

import cknb.seosan.city.R;
import cknb.seosan.city.network.HttpConnection;
import cknb.seosan.city.utils.AlertView;
import cknb.seosan.city.utils.Preference;
import cknb.seosan.city.utils.PrintLog;

import org.json.JSONObject;

public class TransitInfoSearchActivity extends Activity {

    Context context;
    RelativeLayout backLayout;
    EditText codeEdit;
    Button searchButton;
    /**
     * Kept as a field so the dialog's own click listener can reach it and dismiss it.
     */
    AlertView alertView;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId){
                case R.id.btn_back :
                    onBackPressed();
                    break;
                case R.id.btn_search :
                    new CodeInfo().execute();
                    break;
            }
        }
    };

    private void setLayout(){
        searchButton = findViewById(R.id.btn_search);
        backLayout = findViewById(R.id.btn_back);
        codeEdit = findViewById(R.id.edit_code);

        backLayout.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_info_search);
        context = this;

        setLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 키보드 내리기
        InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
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
            // An empty field makes the ternary yield null, and concatenation turns that into the
            // body "waybill_code=null". The length check runs before trim, so a field holding only
            // spaces sends "waybill_code=" with an empty value, while " AB12 " sends "AB12".
            result = httpConnection.httpConnectionPostData("https://api.example/app/appGetWBbyWBcode.html", "waybill_code=" + (codeEdit.getText().toString().length() == 0 ? null : codeEdit.getText().toString().trim()));

            PrintLog.PrintDebug("waybill_code : ", result);

            return result;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            if(object != null){

                try{
                    JSONObject rootJsonObject = new JSONObject((String) object);

                    String stateCode, errorMessage, waybillCode;

                    try{
                        stateCode = rootJsonObject.getString("state");
                    }
                    catch (Exception e){
                        stateCode = null;
                    }

                    try{
                        errorMessage = rootJsonObject.getString("erorr");
                    }
                    catch (Exception e){
                        errorMessage = null;
                    }

                    try{
                        waybillCode = rootJsonObject.getString("waybill_code");
                    }
                    catch (Exception e){
                        waybillCode = null;
                    }

                    // A reply without "state" leaves stateCode null, so equals throws, the outer
                    // catch prints the exception, and nothing is shown. States other than "N" and
                    // "Y" do nothing.
                    if(stateCode.equals("N")){
                        alertView = new AlertView(
                                context,
                                errorMessage,
                                null,
                                null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertView.dismiss();
                                    }
                                },
                                null);
                        alertView.show();
                    }else if(stateCode.equals("Y")){
                        // Saves the code returned in the reply, not the typed text. It is stored
                        // before startActivity so the key is already set when TransitInfoActivity
                        // resumes and fetches.
                        Preference.putSharePrefrerenceStringData(context, "waybill_code", waybillCode);
                        Intent intent = new Intent(TransitInfoSearchActivity.this, TransitInfoActivity.class);
                        startActivity(intent);
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

}
