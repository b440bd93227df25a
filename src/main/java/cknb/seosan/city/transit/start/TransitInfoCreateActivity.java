/*
 * Collects the details for a new chemical transport (chemical, start and end address with detail,
 * capacity) and registers it with the server. The chemical and both main addresses come back from
 * search screens through onActivityResult; the chemical search also supplies the sequence kept in
 * chemicalSeq. The register button sends a request only when every field and the transporter name
 * are non-empty. The request runs on a background thread, and the reply goes to showCreateResult
 * on the UI thread, which shows a success or failure dialog. On success, confirming the dialog
 * opens TransitCreateResultActivity and closes this form.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cknb.seosan.city.R;
import cknb.seosan.city.network.HttpConnection;
import cknb.seosan.city.transit.info.ChemicalSearchActivity;
import cknb.seosan.city.utils.AlertView;
import cknb.seosan.city.utils.Preference;
import cknb.seosan.city.utils.PrintLog;
import cknb.seosan.city.webview.AddressActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class TransitInfoCreateActivity extends Activity{

    Context context;

    /**
     * Shared by every dialog on this screen; each new dialog overwrites it, and the dismiss
     * listeners read it back, so a listener always dismisses the most recently created dialog.
     */
    AlertView alertView;

    EditText chemicalNameEdit, startAddrEdit, startDetailEdit,
            endAddrEdit, endDetailEdit, capacityEdit;   // 화학물질명, 출발지 주소, 출발지 상세, 도착지 주소, 도착지 상세, 운반량 edit text
    TextView transNameView; // 운송자명 text view
    Button chemicalButton, startAddressButton, endAddressButton, createButton;  // 화학물질명 button, 출발지 주소 검색 button, 도착지 주소 검색 button, 등록 button

    RelativeLayout backLayout;  // 뒤로가기 layout

    String chemicalSeq; // 선택한 화학물질의 seq
    // 이동화학물질 등록을 위해서는 운송자seq, 이동화학물질seq, 출발지주소, 도착지주소, 운반량 가 필요

    private final static int SEARCH_ADDRESS_ACTIVITY_START = 10000; // 출발지 주소 검색
    /**
     * The three request codes must stay distinct, because onActivityResult uses only the code to
     * decide which field a returned value fills.
     */
    private final static int SEARCH_ADDRESS_ACTIVITY_END = 10001;   // 도착지 주소 검색
    private final static int SEARCH_CHEMICAL = 10002;   // 화학물질명 검색

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_info_create);

        context = this;

        setLayout();
        // The transporter name comes from the "manager_name" preference; if that preference is
        // empty, the register check below never passes.
        transNameView.setText(Preference.getSharePrefrerenceStringData(context, "manager_name"));
    }

    // 뷰 설정 및 리스너 등록
    private void setLayout() {
        chemicalNameEdit = findViewById(R.id.chemical_name);
        startAddrEdit = findViewById(R.id.start_addr);
        startDetailEdit = findViewById(R.id.start_d_addr);
        endAddrEdit = findViewById(R.id.end_addr);
        endDetailEdit = findViewById(R.id.end_d_addr);
        capacityEdit = findViewById(R.id.capacity);

        transNameView = findViewById(R.id.trans_name);

        backLayout = findViewById(R.id.btn_back);
        createButton = findViewById(R.id.btn_create);
        chemicalButton = findViewById(R.id.btn_chemical);
        startAddressButton = findViewById(R.id.btn_address_start);
        endAddressButton = findViewById(R.id.btn_address_end);

        // All five clickable views share one listener, which dispatches on the view id.
        chemicalButton.setOnClickListener(clickListener);
        startAddressButton.setOnClickListener(clickListener);
        endAddressButton.setOnClickListener(clickListener);
        backLayout.setOnClickListener(clickListener);
        createButton.setOnClickListener(clickListener);
    }

    // 리스너
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    onBackPressed();
                    break;
                case R.id.btn_address_start:
                    Intent startIntent = new Intent(TransitInfoCreateActivity.this, AddressActivity.class);
                    startActivityForResult(startIntent, SEARCH_ADDRESS_ACTIVITY_START);
                    break;
                case R.id.btn_address_end:
                    Intent endIntent = new Intent(TransitInfoCreateActivity.this, AddressActivity.class);
                    startActivityForResult(endIntent, SEARCH_ADDRESS_ACTIVITY_END);
                    break;
                case R.id.btn_chemical:
                    Intent intent = new Intent(TransitInfoCreateActivity.this, ChemicalSearchActivity.class);
                    startActivityForResult(intent, SEARCH_CHEMICAL);
                    break;
                case R.id.btn_create:
                    // Every form field and the transporter name must be non-empty. A field holding
                    // only spaces counts as filled, because the text is not trimmed here.
                    // chemicalSeq is not checked.
                    if (chemicalNameEdit.getText().toString().length() != 0 &&
                            startAddrEdit.getText().toString().length() != 0 &&
                            startDetailEdit.getText().toString().length() != 0 &&
                            endAddrEdit.getText().toString().length() != 0 &&
                            endDetailEdit.getText().toString().length() != 0 &&
                            capacityEdit.getText().toString().length() != 0 &&
                            transNameView.getText().toString().length() != 0) {

                        TransCreate transCreate = new TransCreate();
                        // AsyncTask passes this String[] through as doInBackground's array, so the
                        // cast there succeeds. An AsyncTask instance can run only once, which is
                        // why each click builds a new task.
                        transCreate.execute(new String[0]);
                    } else {
                        alertView = new AlertView(context,
                                getString(R.string.all_info), null, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertView.dismiss();
                            }
                        }, null);
                        alertView.show();
                    }
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is routed by request code; anything that is not RESULT_OK leaves the form
        // unchanged.
        switch (requestCode) {
            case SEARCH_ADDRESS_ACTIVITY_START:
                if (resultCode == RESULT_OK) {
                    // Both address searches return the selected address under the extra "data".
                    String roadFullAddResult = data.getExtras().getString("data");

                    // A missing extra keeps whatever address was already in the field.
                    if (roadFullAddResult != null) {
                        startAddrEdit.setText(roadFullAddResult);
                    }
                }
                break;
            case SEARCH_ADDRESS_ACTIVITY_END:
                if (resultCode == RESULT_OK) {
                    String roadFullAddResult = data.getExtras().getString("data");

                    if (roadFullAddResult != null) {
                        endAddrEdit.setText(roadFullAddResult);
                    }
                }
                break;

            case SEARCH_CHEMICAL:
                if (resultCode == RESULT_OK) {
                    String chemicalName = data.getExtras().getString("data");
                    // The chemical search returns the display name under "data" and its sequence
                    // under "data1".
                    String seq = data.getExtras().getString("data1");

                    if (chemicalName != null) {
                        chemicalNameEdit.setText(chemicalName);
                    }
                    if (seq != null) {
                        // chemicalSeq changes only when a sequence is returned, so a result
                        // without one keeps the previous selection's sequence.
                        chemicalSeq = seq;
                    }
                }
                break;
        }
    }

    // 이동화학물질정보 등록을 위한 AsyncTask
    // url, data를 httpConnection으로 전달하여 json 형태로 정보를 받아와 확인
    private class TransCreate extends AsyncTask{

        /**
         * The annotation silences lint's thread check, because this method reads EditText contents
         * from the background thread.
         */
        @SuppressLint("WrongThread")
        protected String postCreateRequest(String... strings) {
            String response;
            final String url = "https://waybill.example/city/app/appRegWaybillbyTrans.html";

            HttpConnection httpConnection = new HttpConnection(context);
            // Starts empty so that, if encoding throws, an empty body is posted. UTF-8 is a
            // charset every Java platform must support, so that branch is not expected to run.
            String data = "";

            try {
                // Builds a form-encoded body. Free-text values are URL-encoded in UTF-8, while
                // org_seq and chemical_seq are appended as raw text. When chemicalSeq is null,
                // string concatenation writes the four letters null.
                data = "creator_type=" + URLEncoder.encode("운송자", "UTF-8") +
                        "&org_name=" + URLEncoder.encode(Preference.getSharePrefrerenceStringData(context, "manager_name"), "UTF-8") +
                        "&org_seq=" + Preference.getSharePrefrerenceStringData(context, "user_seq") +
                        "&chemical_name=" + URLEncoder.encode(chemicalNameEdit.getText().toString(), "UTF-8") +
                        "&chemical_seq=" + chemicalSeq +
                        "&capacity=" + URLEncoder.encode(capacityEdit.getText().toString(), "UTF-8") +
                        "&start_location=" + URLEncoder.encode(startAddrEdit.getText().toString(), "UTF-8") +
                        "&start_location_detail=" + URLEncoder.encode(startDetailEdit.getText().toString(), "UTF-8") +
                        "&end_location=" + URLEncoder.encode(endAddrEdit.getText().toString(), "UTF-8") +
                        "&end_location_detail=" + URLEncoder.encode(endDetailEdit.getText().toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            PrintLog.PrintDebug("운송정보 생성", startDetailEdit.getText().toString() + "   " + endDetailEdit.getText().toString());
            // Whatever this returns becomes doInBackground's result and is handed unchanged to
            // showCreateResult.
            response = httpConnection.httpConnectionPostData(url, data);

            return response;
        }

        /**
         * Runs on the UI thread with the raw server reply. A null reply shows nothing. State "Y"
         * shows the success dialog; any other state, or none, shows the failure dialog.
         */
        protected void showCreateResult(String response) {
            // AsyncTask's own onPostExecute does nothing, so this call has no effect on the result
            // handling.
            super.onPostExecute(response);
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);

                    String state;

                    // Uses a separate try so that a reply without "state" leaves state null and
                    // shows the failure dialog, instead of falling into the outer catch and
                    // showing nothing.
                    try {
                        state = json.getString("state");
                    } catch (Exception e) {
                        state = null;
                    }

                    if ("Y".equals(state)) {

                        alertView = new AlertView(context,
                                getString(R.string.trans_create), null, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertView.dismiss();
                                // Confirming the success dialog opens the result screen, and
                                // finish() removes this form so Back does not return to it.
                                Intent intent = new Intent(TransitInfoCreateActivity.this, TransitCreateResultActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }, null);
                        alertView.show();

                    } else {
                        alertView = new AlertView(context,
                                getString(R.string.trans_not_create), null, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertView.dismiss();
                            }
                        }, null);
                        alertView.show();
                    }

                } catch (Exception e) {
                    // A reply that is not a JSON object ends here, so no dialog is shown.
                    e.printStackTrace();
                }
            }
        }

        @SuppressLint("WrongThread")
        @Override
        protected Object doInBackground(Object[] objects) {
            // The execute call passes a String[], so this cast holds. postCreateRequest ignores
            // its arguments and reads the form directly.
            return postCreateRequest((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // doInBackground returns a String or null, so this cast holds.
            showCreateResult((String) o);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A touch that no child view consumes hides the soft keyboard. Any view's window token
        // would do; backLayout is just one view in this window. Returning true marks the event as
        // handled.
        m.hideSoftInputFromWindow(backLayout.getWindowToken(), 0);
        return true;
    }
}
