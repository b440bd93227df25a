/*
 * Collects a sign-up form and drives a three-step exchange with the join endpoint: an id
 * availability check, a request for a cellphone verification code, and the final registration. One
 * click listener reads inputs into shared String fields and starts a MemberCheck task with mode
 * "1", "2" or "3". The task posts the matching form and, in onPostExecute, sets idChecked, stores
 * the server code in cno, or completes sign-up. The btn_auth_ok branch compares the typed code
 * with cno locally and sets authChecked. Registration is sent only when the id was confirmed and
 * not changed since, the code matched, both passwords agree and every required field is filled.
 * The address field is filled from the result of the address search screen.
 */
package cknb.seosan.city.user;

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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cknb.seosan.city.R;
import cknb.seosan.city.network.HttpConnection;
import cknb.seosan.city.utils.AlertView;
import cknb.seosan.city.utils.PrintLog;
import cknb.seosan.city.webview.AddressActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 ***********************************************************************************************************************
 * Content - 회원가입 > 기본정보 입력
 * 기능
 *  1. 회원가입 정보 서버 전송
 ***********************************************************************************************************************
 */

public class MemberActivity extends Activity {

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
    ProgressBar progressBar;
    Button backButton, endButton, idCheckButton, authGetButton, authOkButton, addrSearchButton;
    RelativeLayout closeLayout;
    EditText idInput, pwInput, pwCheckInput, companyInput, sectorInput, repInput, repNumberInput, managerNameInput, cnoNumberInput, phoneInput, addressInput, detailAddressInput;

    /**
     * Request code that onActivityResult matches to recognize the address search result.
     */
    private static final int SEARCH_ADDRESS_ACTIVITY = 10000;

    /***********************************************************************************************************************
     * Server 에 넘겨줄 변수들
     ***********************************************************************************************************************
     */
    String userId, password, passwordCheck, companyName, sector, repName, repCellphone, managerName, managerCellphone, category, address, addressDetail, cno, cnoInput;

    /**
     * Replaced by each new alert, so the dismiss listener of the latest alert closes that one.
     */
    AlertView alertView;
    /**
     * Gates for registration: idChecked is set only by an id-check reply of "N", and authChecked
     * only by a matching verification code.
     */
    boolean idChecked, authChecked;

    /***********************************************************************************************************************
     * LifeCycle
     ***********************************************************************************************************************
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);

        context = this;

        // Each new screen instance starts with both gates closed.
        idChecked = false;
        authChecked = false;

        setLayout();
    }

    /***********************************************************************************************************************
     * init UI
     ***********************************************************************************************************************
     */
    private void setLayout() {
        progressBar = new ProgressBar(context);

        backButton = findViewById(R.id.btn_back);
        endButton = findViewById(R.id.btn_end);
        closeLayout = findViewById(R.id.btn_close);

        idCheckButton = findViewById(R.id.btn_id_check);
        authGetButton = findViewById(R.id.btn_auth_get);
        authOkButton = findViewById(R.id.btn_auth_ok);
        addrSearchButton = findViewById(R.id.btn_addr_search);

        idInput = findViewById(R.id.edit_id);
        pwInput = findViewById(R.id.edit_pw);
        pwCheckInput = findViewById(R.id.edit_pw_check);
        companyInput = findViewById(R.id.edit_company);
        sectorInput = findViewById(R.id.edit_sector);
        repInput = findViewById(R.id.edit_rep);
        repNumberInput = findViewById(R.id.edit_rep_number);
        managerNameInput = findViewById(R.id.edit_m_name);
        cnoNumberInput = findViewById(R.id.edit_cno_number);
        phoneInput = findViewById(R.id.edit_phone_number);
        addressInput = findViewById(R.id.edit_address);
        detailAddressInput = findViewById(R.id.edit_detail_address);

        // All seven controls share one listener, which switches on the view id.
        backButton.setOnClickListener(clickListener);
        endButton.setOnClickListener(clickListener);
        closeLayout.setOnClickListener(clickListener);
        idCheckButton.setOnClickListener(clickListener);
        authGetButton.setOnClickListener(clickListener);
        authOkButton.setOnClickListener(clickListener);
        addrSearchButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Built on every click because an AsyncTask runs only once, even for branches that
            // never execute it.
            MemberCheck memberCheck = new MemberCheck();
            switch (v.getId()) {
                case R.id.btn_back:
                    onBackPressed();
                    break;
                case R.id.btn_end:
                    // Refreshes every form field except id, phone and address, which are read in
                    // their own branches.
                    setMemberData();
                    // The address is not trimmed. Only input that is empty or all spaces becomes
                    // null.
                    address = addressInput.getText().toString();
                    if (address.trim().equals("")) address = null;
                    // 확인한 뒤 바뀐 아이디는 다시 확인해야 한다
                    idChecked = idChecked && idInput.getText().toString().trim().equals(userId);
                    // When both gates fail, the id message takes priority. For example, if "abc"
                    // was confirmed and the field now reads "abd", idChecked becomes false and
                    // not_id_check is shown.
                    if (idChecked && authChecked) {
                        if (idChecked && authChecked == true) {
                            // The reference test lets two null passwords count as matching. With
                            // both fields empty, this check passes, and the null check below then
                            // shows all_info.
                            if (password == passwordCheck || (password != null && password.equals(passwordCheck))) {
                                // managerCellphone is not set by setMemberData. It holds the phone
                                // number last sent for verification.
                                if (userId != null && password != null && companyName != null && sector != null && managerName != null && managerCellphone != null
                                    && repName != null && repCellphone != null && addressDetail != null && address != null) {
                                    memberCheck.execute(new String[]{"3"});
                                } else {
                                    showAlert(getString(R.string.all_info));
                                }
                            } else {
                                showAlert(getString(R.string.pw_check));
                            }
                        }
                    } else if (!idChecked) {
                        showAlert(getString(R.string.not_id_check));
                    } else if(!authChecked) {
                        showAlert(getString(R.string.not_con_check));
                    }
                    break;
                case R.id.btn_id_check:
                    // The gate is reset before the request, so only a fresh "N" reply opens it
                    // again.
                    idChecked = false;
                    if(idInput.getText().toString().length() == 0) {
                        userId = null;
                    } else {
                        userId = idInput.getText().toString().trim();
                    }
                    if(userId != null && !userId.equals("")) {
                        memberCheck.execute(new String[]{"1"});
                    } else {
                        showAlert(getString(R.string.id_check_null));
                    }
                    break;
                case R.id.btn_auth_get:
                    // The number is stored in managerCellphone. That same value is later sent as
                    // the manager's phone when registering.
                    if(phoneInput.getText().toString().length() == 0) {
                        managerCellphone = null;
                    } else {
                        managerCellphone = phoneInput.getText().toString().trim();
                    }
                    if(managerCellphone != null && !managerCellphone.equals("")) {
                        memberCheck.execute(new String[]{"2"});
                    } else {
                        showAlert(getString(R.string.con_check_null));
                    }
                    break;
                case R.id.btn_auth_ok:
                    if(cnoNumberInput.getText().toString().length() == 0) {
                        cnoInput = null;
                    } else {
                        cnoInput = cnoNumberInput.getText().toString().trim();
                    }
                    // cno is null until a mode "2" reply has carried a code, so verifying before
                    // requesting a code shows cno_get.
                    if(cno != null) {
                        if(cno == cnoInput || cno.equals(cnoInput)) {
                            showAlert(getString(R.string.cno_check_Y));
                            // After a match, the phone and code inputs and both of their buttons
                            // stop taking clicks, so the verified number cannot be changed. An
                            // alpha of 95 out of 255 dims the two buttons.
                            cnoNumberInput.setClickable(false);
                            cnoNumberInput.setFocusable(false);
                            authOkButton.setClickable(false);
                            phoneInput.setClickable(false);
                            phoneInput.setFocusable(false);
                            authGetButton.setClickable(false);
                            authOkButton.getBackground().setAlpha(95);
                            authGetButton.getBackground().setAlpha(95);
                            authChecked = true;
                        } else if(cno == cnoInput || cno.equals(cnoInput)) {
                        } else {
                            // A wrong or empty code leaves authChecked unchanged and lets the user
                            // try again.
                            showAlert(getString(R.string.cno_check_N));
                        }
                    } else {
                        showAlert(getString(R.string.cno_get));
                    }
                    break;
                case R.id.btn_addr_search:
                    Intent intent = new Intent(MemberActivity.this, AddressActivity.class);
                    // The result is handled in onActivityResult under SEARCH_ADDRESS_ACTIVITY.
                    startActivityForResult(intent, SEARCH_ADDRESS_ACTIVITY);
                    break;
                case R.id.btn_close:
                    // Closes this activity and the activities below it with the same affinity,
                    // then opens a fresh login screen.
                    finishAffinity();
                    intent = new Intent(MemberActivity.this, LoginActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    private class MemberCheck extends AsyncTask {

        /**
         * Kept as a field so onPostExecute can branch on the same mode that doInBackground used.
         */
        String mode;

        @Override
        protected Object doInBackground(Object[] objects) {
            mode = (String) objects[0];
            HttpConnection httpConnection = new HttpConnection(context);
            String postData = "";
            // The literals "1" to "3" are passed in by the click listener. The equals check also
            // matches a non-identical String with the same text.
            if(mode == "1" || mode.equals("1")) {
                try {
                    postData = "user_id=" + URLEncoder.encode(userId, "UTF-8") + "&mode=id_check";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if(mode == "2" || mode.equals("2")) {
                try {
                    postData = "check_cellphone=" + URLEncoder.encode(managerCellphone, "UTF-8") + "&mode=cert";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if(mode == "3" || mode.equals("3")) {
                // The category is fixed before encoding and is also written into the activity's
                // field.
                category = "운송자";
                try {
                    // Every encoded value was checked as non-null before mode "3" was started, and
                    // category was set just above.
                    postData = "user_id=" + URLEncoder.encode(userId, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")
                            + "&org_name=" + URLEncoder.encode(companyName, "UTF-8") + "&sector=" + URLEncoder.encode(sector, "UTF-8") + "&name=" + URLEncoder.encode(repName, "UTF-8")
                            + "&cellphone=" + URLEncoder.encode(repCellphone, "UTF-8") + "&manager_name=" + URLEncoder.encode(managerName, "UTF-8") + "&manager_cellphone=" + URLEncoder.encode(managerCellphone, "UTF-8")
                            + "&category=" + URLEncoder.encode(category, "UTF-8") + "&addr=" + URLEncoder.encode(address, "UTF-8") + "&addr_detail=" + URLEncoder.encode(addressDetail, "UTF-8")
                            + "&mode=reg";
                    } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // All three modes post to the same endpoint. The mode parameter in the body tells the
            // server which action to run.
            String resultData = httpConnection.httpConnectionPostData("https://service.example/app/appJoin.html", postData);
            PrintLog.PrintDebug("member 결과", resultData);

            return resultData;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            String resultData = (String) object;
            // A null reply, for example a failed connection, shows the check_info alert.
            if (resultData != null) {
                try {
                    JSONObject jsonObject = new JSONObject(resultData);
                    String state = null, memberCno = null;
                    // Missing keys leave these null. A null state in modes "1" or "3" makes equals
                    // throw, which the outer catch turns into check_info.
                    try{ state = jsonObject.getString("state"); } catch (Exception e) {}
                    try{ memberCno = jsonObject.getString("cno"); } catch (Exception e) {}
                    try{ jsonObject.getString("user_seq"); } catch (Exception e) {}
                    if(mode == "1" || mode.equals("1")) {
                        // "D" : 중복 아이디, "N" : 사용 가능한 아이디
                        if (state.equals("D")) {
                            showAlert(getString(R.string.id_check_N));
                        } else if (state.equals("N")) {
                            showAlert(getString(R.string.id_check_Y));
                            // This is the only place that turns the gate on after an explicit
                            // check.
                            idChecked = true;
                        }
                     } else if(mode == "2" || mode.equals("2")){
                        // cno is overwritten even with null, so a reply without a code clears a
                        // code received earlier and the user must request again.
                        showAlert(getString(memberCno != null ? R.string.cno_check : R.string.again_check));
                        cno = memberCno;
                     } else if(mode == "3" || mode.equals("3")) {
                        if(state.equals("Y")) {
                            // Closing the success dialog ends the sign-up screens and opens a
                            // fresh login screen, the same path as the close button.
                            alertView = new AlertView(MemberActivity.this, getString(R.string.member_success), null, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertView.dismiss();
                                    finishAffinity();
                                    Intent intent = new Intent(MemberActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                            }, null);
                            alertView.show();
                        }else if(state.equals("N")) {
                            showAlert(getString(R.string.member_failed));
                            // The gate stays open, so the form can be resubmitted with the same id
                            // without another check.
                            idChecked = true;
                        } else {
                            showAlert(getString(R.string.member_failed));
                        }
                     }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Also reached when the reply is not valid JSON.
                    showAlert(getString(R.string.check_info));
                }
            } else {
                showAlert(getString(R.string.check_info));
                return;
            }
        }
    }

    /***********************************************************************************************************************
     * 회원가입 기본정보 입력 값 설정
     ***********************************************************************************************************************
     */
    // 회원 기본정보 데이터를 저장하는 함수
    private void setMemberData() {
        // 비밀번호
        if(pwInput.getText().toString().length() == 0) {
            password = null;
        } else {
            password = pwInput.getText().toString().trim();
        }
        // The second test catches text made only of spaces. For example, "   " is not empty, trims
        // to "", and then becomes null. The same pattern repeats for each field below.
        if (password == null || password.equals("")) {
            password = null;
        }

        // 비밀번호 확인
        if(pwCheckInput.getText().toString().length() == 0) {
            passwordCheck = null;
        } else {
            passwordCheck = pwCheckInput.getText().toString().trim();
        }
        if (passwordCheck == null || passwordCheck.equals("")) {
            passwordCheck = null;
        }

        // 업체 명
        if(companyInput.getText().toString().length() == 0) {
            companyName = null;
        } else {
            companyName = companyInput.getText().toString().trim();
        }
        if (companyName == null || companyName.equals("")) {
            companyName = null;
        }

        // 업종
        if(sectorInput.getText().toString().length() == 0) {
            sector = null;
        } else {
            sector = sectorInput.getText().toString().trim();
        }
        if (sector == null || sector.equals("")) {
            sector = null;
        }

        // 대표자명
        if(repInput.getText().toString().length() == 0) {
            repName = null;
        } else {
            repName = repInput.getText().toString().trim();
        }
        if (repName == null || repName.equals("")) {
            repName = null;
        }

        // 대표자 전화번호
        if(repNumberInput.getText().toString().length() == 0) {
            repCellphone = null;
        } else {
            repCellphone = repNumberInput.getText().toString().trim();
        }
        if (repCellphone == null || repCellphone.equals("")) {
            repCellphone = null;
        }

        // 담당자명
        if(managerNameInput.getText().toString().length() == 0) {
            managerName = null;
        } else {
            managerName = managerNameInput.getText().toString().trim();
        }
        if (managerName == null || managerName.equals("")) {
            managerName = null;
        }

        // 상세 주소
        if(detailAddressInput.getText().toString().length() == 0) {
            addressDetail = null;
        } else {
            addressDetail = detailAddressInput.getText().toString().trim();
        }
        if (addressDetail == null || addressDetail.equals("")) {
            addressDetail = null;
        }
    }
    
    // 알림창 함수
    private void showAlert(String message) {
        // Shows a message with a single dismiss action. The other AlertView arguments are left
        // null, as in every alert on this screen.
        alertView = new AlertView(this, message, null, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertView.dismiss();
            }
        }, null);
        alertView.show();
    }

    /***********************************************************************************************************************
     * Touch 동작 함수
     ***********************************************************************************************************************
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs for every touch before child views see it. A touch outside the focused view's
        // visible rectangle hides the keyboard and clears focus.
        View focusView = getCurrentFocus();
        if(focusView != null) {
            Rect rect = new Rect();
            focusView.getGlobalVisibleRect(rect);
            int x = (int)ev.getX();
            int y = (int)ev.getY();
            if(!rect.contains(x, y)) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                focusView.clearFocus();
            }
        }
        // The event is still passed on, so the tapped view handles it normally.
        return super.dispatchTouchEvent(ev);
    }

    /***********************************************************************************************************************
     * 주소 검색 동작 함수
     ***********************************************************************************************************************
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SEARCH_ADDRESS_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    // Only a non-null "data" extra replaces the address field. A cancelled search
                    // leaves the field unchanged.
                    String resultData = data.getExtras().getString("data");
                    
                    if (resultData != null)
                        addressInput.setText(resultData);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only logs, and changes no state.
        PrintLog.PrintDebug("onResume", "Member");
    }

}
