/*
 * Lets the user edit the organisation profile and send it to the server. setLayout fills the form
 * from shared preferences. The change button runs setMemberData to turn the form into trimmed
 * fields, or null for blank ones, and validates them. It then starts UpdateInfo, which posts the
 * fields on a worker thread and shows the outcome in an alert. Only a server state of "Y" makes
 * setData write the edited values back to preferences before the screen closes. The address field
 * can also be filled from AddressActivity through onActivityResult.
 */
package cknb.seosan.city.main.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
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
import cknb.seosan.city.utils.AlertView;
import cknb.seosan.city.utils.Preference;
import cknb.seosan.city.utils.PrintLog;
import cknb.seosan.city.webview.AddressActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class InformationUpdateActivity extends Activity {
    /**
     * Holds the form values that setMemberData produces: each is trimmed, or null when blank.
     * UpdateInfo and setData read these same fields later, so they must be filled before the
     * request starts.
     */
    String password, managerCellphone, company, sector, addressDetail, repName, repCellphone, address, passwordCheck;
    EditText passwordEdit, passwordCheckEdit, managerCellphoneEdit, companyEdit, sectorEdit, addressEdit, addressDetailEdit, repNameEdit, repCellphoneEdit;
    AlertView alertView;
    Context context;
    RelativeLayout backLayout;
    Button changeButton;
    TextView managerNameView;
    /**
     * Request code that ties the AddressActivity result to this screen in onActivityResult.
     */
    Button addressButton;
    /**
     * 주소 검색 요청
     */
    private static final int SEARCH_ADDRESS_ACTIVITY = 10000;


    /**
     * Persists the values that were just sent, and runs only from the success alert. The manager
     * name comes from the read-only view, and password holds whatever requestUpdate assigned, so a
     * blank password field saves the password that was already stored.
     */
    private void setData() {
        Preference.putSharePrefrerenceStringData(context, "manager_name", managerNameView.getText().toString());
        Preference.putSharePrefrerenceStringData(context, "manager_cellphone", managerCellphone);
        Preference.putSharePrefrerenceStringData(context, "org_name", company);
        Preference.putSharePrefrerenceStringData(context, "rep_name", repName);
        Preference.putSharePrefrerenceStringData(context, "rep_cellphone", repCellphone);
        Preference.putSharePrefrerenceStringData(context, "address", address);
        Preference.putSharePrefrerenceStringData(context, "address_detail", addressDetail);
        Preference.putSharePrefrerenceStringData(context, "sector", sector);
        Preference.putSharePrefrerenceStringData(context, "password", password);
    }
    /**
     * Shared by the address, back and change controls, and it dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_address:
                    Intent intent = new Intent(InformationUpdateActivity.this,AddressActivity.class);
                    // The chosen address comes back through onActivityResult under
                    // SEARCH_ADDRESS_ACTIVITY.
                    startActivityForResult(intent, SEARCH_ADDRESS_ACTIVITY);
                    break;
                case R.id.btn_back:
                    onBackPressed();
                    break;
                case R.id.btn_change:
                    // Refreshes the fields from the form first, so the checks below see current
                    // input and not values left over from an earlier click.
                    setMemberData();
                    // Each of the seven profile fields must be non-blank. The password pair is
                    // checked separately, because leaving both password fields empty is allowed.
                    if(managerCellphone!=null &&company!=null&& sector!=null&& repName!=null&& repCellphone!=null&&
                            address!=null && addressDetail!=null){
                        // Passes when both passwords are null (both fields blank) or when they
                        // match after trimming. For example, "abc" and "abc " both trim to "abc"
                        // and pass.
                        if(password == passwordCheck || (password != null && password.equals(passwordCheck))) {
                            new UpdateInfo().execute(new String[0]);
                        }
                        else if(password!=passwordCheck && !(password != null && password.equals(passwordCheck))){
                            alertView = new AlertView(context, getString(R.string.pw_check), null,null,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertView.dismiss();
                                        }
                                    },null);
                            alertView.show();
                        }
                    }
                    else {
                        // At least one required field is blank after trimming, so no request is
                        // sent.
                        alertView = new AlertView(context, getString(R.string.all_info), null,null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertView.dismiss();
                                    }
                                },null);
                        alertView.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Binds the views, attaches the shared listener and pre-fills the form from preferences. The
     * password fields are left empty, which means keep the current password.
     */
    private void setLayout() {
        addressButton = findViewById(R.id.btn_address);
        backLayout = findViewById(R.id.btn_back);
        changeButton = findViewById(R.id.btn_change);
        managerNameView = findViewById(R.id.txt_manager);
        managerCellphoneEdit = findViewById(R.id.txt_manager_cellphone);
        companyEdit = findViewById(R.id.txt_company);
        sectorEdit = findViewById(R.id.txt_sector);
        addressEdit = findViewById(R.id.txt_address);
        addressDetailEdit = findViewById(R.id.txt_address_detail);
        repNameEdit = findViewById(R.id.txt_name);
        repCellphoneEdit = findViewById(R.id.txt_cellphone);
        passwordEdit = findViewById(R.id.txt_pw);
        passwordCheckEdit = findViewById(R.id.txt_pw_check);

        addressButton.setOnClickListener(clickListener);
        backLayout.setOnClickListener(clickListener);
        changeButton.setOnClickListener(clickListener);

        managerNameView.setText(Preference.getSharePrefrerenceStringData(context, "manager_name"));
        managerCellphoneEdit.setText(Preference.getSharePrefrerenceStringData(context, "manager_cellphone"));
        companyEdit.setText(Preference.getSharePrefrerenceStringData(context, "org_name"));
        sectorEdit.setText(Preference.getSharePrefrerenceStringData(context, "sector"));
        addressEdit.setText(Preference.getSharePrefrerenceStringData(context, "address"));
        addressDetailEdit.setText(Preference.getSharePrefrerenceStringData(context, "address_detail"));
        repNameEdit.setText(Preference.getSharePrefrerenceStringData(context, "rep_name"));
        repCellphoneEdit.setText(Preference.getSharePrefrerenceStringData(context, "rep_cellphone"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_update);
        context = InformationUpdateActivity.this;

        setLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Turns each field into a trimmed string, or into null when it is empty or only whitespace.
     * For example, "  " has length 2, trims to "" and then becomes null through the second check.
     */
    private void setMemberData() {
        if(passwordEdit.getText().toString().length()==0) password = null;
        else {
            password= passwordEdit.getText().toString().trim();
        }
        // Catches input made only of spaces, which passes the length check but trims to an empty
        // string.
        if(password==null||password.equals("")) {
            password = null;
        }

        if(passwordCheckEdit.getText().toString().length()==0) passwordCheck = null;
        else {
            passwordCheck= passwordCheckEdit.getText().toString().trim();
        }
        if(passwordCheck==null||passwordCheck.equals("")) {
            passwordCheck = null;
        }

        if(managerCellphoneEdit.getText().toString().length()==0) managerCellphone = null;
        else{
            managerCellphone = managerCellphoneEdit.getText().toString().trim();
        }
        if(managerCellphone==null || managerCellphone.equals("")) managerCellphone = null;

        if(companyEdit.getText().toString().length()==0) company = null;
        else{
            company = companyEdit.getText().toString().trim();
        }
        if(company==null || company.equals("")) company = null;

        if(sectorEdit.getText().toString().length()==0) sector = null;
        else{
            sector = sectorEdit.getText().toString().trim();
        }
        if(sector==null || sector.equals("")) sector = null;

        if(repNameEdit.getText().toString().length()==0) repName = null;
        else{
            repName = repNameEdit.getText().toString().trim();
        }
        if(repName==null || repName.equals("")) repName = null;

        if(repCellphoneEdit.getText().toString().length()==0) repCellphone = null;
        else{
            repCellphone = repCellphoneEdit.getText().toString().trim();
        }
        if(repCellphone==null || repCellphone.equals("")) repCellphone = null;

        if(addressEdit.getText().toString().length()==0) address = null;
        else {
            address = addressEdit.getText().toString().trim();
        }
        if(address==null ||address.equals("")) address =null;

        if(addressDetailEdit.getText().toString().length()==0) addressDetail=null;
        else{
            addressDetail = addressDetailEdit.getText().toString().trim();
        }
        if(addressDetail==null ||addressDetail.equals("")) addressDetail =null;

    }

    //키보드 내리기
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View focusView = getCurrentFocus();
        if (focusView != null) {
            Rect rect = new Rect();
            focusView.getGlobalVisibleRect(rect);
            int x = (int) ev.getX(), y = (int) ev.getY();
            // Compares the touch point with the focused view's visible rectangle in window
            // coordinates; a touch inside it keeps the keyboard open.
            if (!rect.contains(x, y)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                focusView.clearFocus();
            }
        }
        // The event is always passed on, so taps still reach buttons and fields after the keyboard
        // is hidden.
        return super.dispatchTouchEvent(ev);
    }

    //주소를 받아오는 수신자
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == SEARCH_ADDRESS_ACTIVITY) {
            // Only a successful address search changes the form. A cancelled search leaves the
            // current address as it is, and the detail field is never touched here.
            if(resultCode == RESULT_OK) {
                // 주소 검색 결과값으로 주소 이동.
                String result = data.getExtras().getString("data");
                if(result != null) {
                    addressEdit.setText(result);
                }
            }
        }
    }

    /**
     * Raw AsyncTask: doInBackground runs requestUpdate off the main thread, and onPostExecute
     * hands the response string to showUpdateResult on the main thread.
     */
    private class UpdateInfo extends AsyncTask {
        /**
         * Builds the form-encoded body from the validated fields and posts it. It returns the
         * response text, which may be null, and that text decides the alert shown.
         */
        @SuppressLint("WrongThread")
        protected String requestUpdate(String... strings) {
            HttpConnection mHttpConnection = new HttpConnection(context);
            // Stays empty if encoding throws, so an empty body would then be posted.
            String postData = "";
            //입력한 비밀번호가 없으면 저장된 비밀번호 사용
            if(passwordEdit.getText().toString().length()==0) password = Preference.getSharePrefrerenceStringData(context, "password");
            else password = passwordEdit.getText().toString();

            try {
                // Every value except user_seq is URL-encoded as UTF-8. The null checks in the
                // click handler keep the profile fields non-null here, which URLEncoder.encode
                // needs.
                postData = "user_seq=" + Preference.getSharePrefrerenceStringData(context, "user_seq")
                        + "&password=" + URLEncoder.encode(password, "UTF-8")
                        + "&category=" + URLEncoder.encode(Preference.getSharePrefrerenceStringData(context, "category"),"UTF-8")
                        + "&org_name=" + URLEncoder.encode(company,"UTF-8")
                        + "&sector=" + URLEncoder.encode(sector,"UTF-8")
                        + "&manager_name=" + URLEncoder.encode(managerNameView.getText().toString(),"UTF-8")
                        + "&manager_cellphone=" + URLEncoder.encode(managerCellphone,"UTF-8")
                        + "&name=" + URLEncoder.encode(repName,"UTF-8")
                        + "&cellphone=" + URLEncoder.encode(repCellphone,"UTF-8")
                        + "&addr=" + URLEncoder.encode(address,"UTF-8")
                        + "&addr_detail=" + URLEncoder.encode(addressDetail,"UTF-8")
                        + "&mode=modify";


            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            }
            // 비밀번호는 로그에 남기지 않음
            PrintLog.PrintDebug("postData : ", postData.replaceFirst("password=[^&]*", "password=***"));
            // The password value is masked in the debug log. The request then posts to the modify
            // endpoint.
            String result = mHttpConnection.httpConnectionPostData("https://transit-portal.example/app/appModifyUser.html", postData);


            PrintLog.PrintDebug("info_update : ",result);
            return result;
        }

        protected void showUpdateResult(String result) {
            super.onPostExecute(result);
            PrintLog.PrintDebug("json info_update : ",result);
            // A null result means the request gave no response. The user sees the check-info alert
            // and stays on the form.
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Stays null if the state key is missing, and the failure branch is then
                    // taken.
                    String state = null;

                    try {
                        state = jsonObject.getString("state");
                    } catch (Exception e) {
                    }

                    // "Y" is the only value treated as success; any other value, or none, shows
                    // the failure alert and closes without saving locally.
                    if ("Y".equals(state)) {
                        alertView = new AlertView(context, getString(R.string.update_success), null, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertView.dismiss();
                                // Preferences are written only after the user confirms the success
                                // alert, and then the screen closes so InformationActivity reloads
                                // them.
                                setData();
                                finish();
                            }
                        }, null);
                        alertView.show();
                    } else {
                        alertView = new AlertView(context, getString(R.string.update_failed), null, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertView.dismiss();
                                finish();
                            }
                        }, null);
                        alertView.show();
                    }
                    return;
                } catch (Exception e) {
                    // A response that is not valid JSON is only logged, so no alert appears and
                    // the screen stays open.
                    e.printStackTrace();
                    return;
                }
            } else {
                alertView = new AlertView(context, getString(R.string.check_info), null, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertView.dismiss();
                    }
                }, null);
                alertView.show();
                return;
            }
        }

        @Override
        @SuppressLint("WrongThread")
        protected Object doInBackground(Object[] objects) {
            // The argument array is cast to String[], which holds because execute is called with a
            // String[].
            return requestUpdate((String[])objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is cast back to the String that requestUpdate returned.
            showUpdateResult((String)result);
        }
    }
}
