/*
 * Shows a login form, sends the trimmed id and password to the server on a background task, and on
 * an accepted reply saves the returned member profile to shared preferences and opens the main
 * screen. A click on the login button checks both fields and starts a LoginInfo task. That task
 * reads the shared userId and password fields, posts them form-encoded, and passes the parsed JSON
 * fields to LoginProcess on the UI thread. The member button opens the terms screen instead, and a
 * touch that no child view handles hides the soft keyboard.
 */
package cknb.seosan.city.user;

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
import android.widget.TextView;

import cknb.seosan.city.R;
import cknb.seosan.city.main.MainActivity;
import cknb.seosan.city.network.HttpConnection;
import cknb.seosan.city.utils.AlertView;
import cknb.seosan.city.utils.Preference;
import cknb.seosan.city.utils.PrintLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 ***********************************************************************************************************************
 * Content - 로그인
 * 기능
 *  1. 회원가입 화면 보기
 ***********************************************************************************************************************
 */

public class LoginActivity extends Activity {

    /**
     ***********************************************************************************************************************
     * Context
     ***********************************************************************************************************************
     */
    Context context;
    /***********************************************************************************************************************
     * 본문 영역
     ***********************************************************************************************************************
     */
    Button loginButton;
    /**
     * A TextView, but it is given the same click listener as the login button, so it behaves as a
     * button.
     */
    TextView memberButton;
    EditText idInput, passwordInput;

    /***********************************************************************************************************************
     * Server 에 넘겨줄 변수들
     ***********************************************************************************************************************
     */
    String userId, password;

    /***********************************************************************************************************************
     * 전역 변수
     ***********************************************************************************************************************
     */
    AlertView alertView;

    /***********************************************************************************************************************
     * LifeCycle
     ***********************************************************************************************************************
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Kept so that the LoginInfo task and the preference writes have a Context outside the
        // activity's own methods.
        context = this;

        // Must run after setContentView, or findViewById finds no views and the listener setup
        // fails.
        setLayout();
    }

    /***********************************************************************************************************************
     * init UI
     ***********************************************************************************************************************
     */
    private void setLayout() {

        loginButton = findViewById(R.id.login_btn);
        memberButton = findViewById(R.id.member_btn);

        idInput = findViewById(R.id.login_id);
        passwordInput = findViewById(R.id.login_pw);

        // Both controls share one listener, which branches on the clicked view's id.
        loginButton.setOnClickListener(clickListener);
        memberButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_btn:
                    // An empty field becomes null and any other text is trimmed. Input of only
                    // spaces, such as "  ", has length 2, trims to "" and is then rejected by the
                    // check below.
                    if(idInput.getText().toString().length() == 0) {
                        userId = null;
                    } else {
                        userId = idInput.getText().toString().trim();
                    }
                    if(passwordInput.getText().toString().length() == 0) {
                        password = null;
                    } else {
                        password = passwordInput.getText().toString().trim();
                    }
                    // String.valueOf logs the text "null" when the id field was empty.
                    PrintLog.PrintDebug("로그인 정보", String.valueOf(userId));
                    if (userId != null && password != null && !userId.equals("") && !password.equals("")) {
                        // A new task is built for each attempt because an AsyncTask instance can
                        // be executed only once.
                        new LoginInfo().execute(new String[0]);
                    } else {
                        // The alert is stored in a field so that its own button listener can reach
                        // it and dismiss it.
                        alertView = new AlertView(LoginActivity.this, getString(R.string.login_check1), null, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertView.dismiss();
                            }
                        }, null);
                        alertView.show();
                    }
                    break;
                case R.id.member_btn:
                    // LoginActivity is not finished here, so pressing back from the terms screen
                    // returns to this form.
                    Intent intent = new Intent(LoginActivity.this, TermsActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * doInBackground runs the request off the UI thread, and its return value is passed to
     * onPostExecute on the UI thread.
     */
    private class LoginInfo extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            HttpConnection httpConnection = new HttpConnection(context);
            // Stays "" if encoding throws, though UTF-8 is supported on every Java platform.
            // URLEncoder turns, for example, "a b&c" into "a+b%26c", so user text cannot break the
            // form fields.
            String postData = "";
            try {
                postData = "user_id=" + URLEncoder.encode(userId, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The reply may be null, and onPostExecute then does nothing.
            String resultData = httpConnection.httpConnectionPostData("https://service.example/app/appLogin.html", postData);
            PrintLog.PrintDebug("Login : ", resultData);
            return resultData;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            // Receives the String returned by doInBackground.
            String LoginData = (String) object;
            PrintLog.PrintDebug("json Login : ", LoginData);
            // A null reply shows no message, and the user stays on the form.
            if (LoginData != null) {
                try {
                    JSONObject jsonObject = new JSONObject(LoginData);

                    // Each key is read in its own try, so a missing key leaves only that variable
                    // null instead of stopping the whole parse.
                    String state = null, user_seq = null, category = null, manager_name = null, manager_cellphone = null, org_name = null, ceo_name = null, ceo_cellphone = null, addr = null, addr_detail = null, sector = null;
                    try{ state = jsonObject.getString("state"); } catch (Exception e){}
                    try{ user_seq = jsonObject.getString("user_seq"); } catch (Exception e){}
                    try{ category = jsonObject.getString("category"); } catch (Exception e){}
                    try{ manager_name = jsonObject.getString("manager_name"); } catch (Exception e){}
                    try{ manager_cellphone = jsonObject.getString("manager_cellphone"); } catch (Exception e){}
                    try{ org_name = jsonObject.getString("org_name"); } catch (Exception e){}
                    try{ ceo_name = jsonObject.getString("ceo_name"); } catch (Exception e){}
                    try{ ceo_cellphone = jsonObject.getString("ceo_cellphone"); } catch (Exception e){}
                    try{ addr = jsonObject.getString("addr"); } catch (Exception e){}
                    try{ addr_detail = jsonObject.getString("addr_detail"); } catch (Exception e){}
                    try{ sector = jsonObject.getString("sector"); } catch (Exception e){}

                    // Any exception from here, including one raised inside LoginProcess, is caught
                    // below and only printed.
                    LoginProcess(state, user_seq, category, manager_name, manager_cellphone, org_name, ceo_name, ceo_cellphone, addr, addr_detail, sector);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Branches on the server's state: "Y" stores the profile and moves to the main screen, and "N"
     * shows the failure alert. Any other value does nothing.
     */
    private void LoginProcess(String state, String user_seq, String category, String managerName, String managerCellPhone, String companyName, String repName, String repCellPhone, String address
            , String detailAddress, String sector) {
        if (state.equals("Y")) {
            Intent intent = new Intent(this, MainActivity.class);
            // Each value is stored under a fixed key for later screens. A value is null when the
            // reply lacked that key.
            Preference.putSharePrefrerenceStringData(context, "category", category);
            Preference.putSharePrefrerenceStringData(context, "user_seq", user_seq);
            Preference.putSharePrefrerenceStringData(context, "manager_name", managerName);
            Preference.putSharePrefrerenceStringData(context, "manager_cellphone", managerCellPhone);
            Preference.putSharePrefrerenceStringData(context, "org_name", companyName);
            Preference.putSharePrefrerenceStringData(context, "rep_name", repName);
            Preference.putSharePrefrerenceStringData(context, "rep_cellphone", repCellPhone);
            Preference.putSharePrefrerenceStringData(context, "address", address);
            Preference.putSharePrefrerenceStringData(context, "address_detail", detailAddress);
            Preference.putSharePrefrerenceStringData(context, "sector", sector);
            // The password comes from the activity field filled at click time, not from the reply.
            Preference.putSharePrefrerenceStringData(context, "password", password);
            startActivity(intent);
            // Finishing removes the login screen from the back stack, so back from the main screen
            // does not return here.
            finish();
        } else if(state.equals("N")) {
            alertView = new AlertView(this, getString(R.string.login_check2), null, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertView.dismiss();
                }
            }, null);
            alertView.show();
        }
    }
    /**
     * Receives only touches that no child view consumed, such as taps on empty space. It hides the
     * keyboard using the window token of the login button, which belongs to this window.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(loginButton.getWindowToken(),0);

        // Returning true marks the touch as handled.
        return true;
    }
}
