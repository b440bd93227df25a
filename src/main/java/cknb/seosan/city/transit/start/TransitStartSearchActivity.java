/*
 * Shows one waybill search result passed in through the launching Intent and lets the user move it
 * on to choosing a transporter. onCreate binds the views with setLayout and then fills them from
 * Intent extras with getData. Tapping the result row opens a dialog only when the displayed state
 * is exactly "운송대기". Confirming it copies every displayed text into shared preferences through
 * setData and then starts TransNameSearchActivity. The TextView fields are the shared state:
 * getData writes them and setData reads them back.
 */
package cknb.seosan.city.transit.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cknb.seosan.city.R;
import cknb.seosan.city.transit.startWait.TransNameSearchActivity;
import cknb.seosan.city.utils.AlertView;
import cknb.seosan.city.utils.Preference;

public class TransitStartSearchActivity extends Activity {

    /**
     * 이동경로 검색 응답결과
     */

    Context context;
    String code;

    /**
     * Each of these views lives inside searchResultView, so they are non-null only after setLayout
     * has run.
     */
    TextView waybillStateText, waybillCodeText, chemicalNameText, capacityText;
    TextView startLocationText, startLocationDetailText, endLocationText, endLocationDetailText;
    TextView transNameText, transCellphoneText;

    RelativeLayout backLayout;
    View searchResultView;

    AlertView alertView;

    /**
     * Copies ten string extras into the text views, and an absent extra shows as empty text. The
     * detail locations are read from "start_d_location" and "end_d_location", while setData stores
     * them under "start_location_detail" and "end_location_detail".
     */
    private void getData(){
        Intent intent = getIntent();
        waybillStateText.setText(intent.getStringExtra("waybill_state"));
        waybillCodeText.setText(intent.getStringExtra("waybill_code"));
        chemicalNameText.setText(intent.getStringExtra("chemical_name"));
        capacityText.setText(intent.getStringExtra("capacity"));
        startLocationText.setText(intent.getStringExtra("start_location"));
        startLocationDetailText.setText(intent.getStringExtra("start_d_location"));
        endLocationText.setText(intent.getStringExtra("end_location"));
        endLocationDetailText.setText(intent.getStringExtra("end_d_location"));
        transNameText.setText(intent.getStringExtra("trans_name"));
        transCellphoneText.setText(intent.getStringExtra("trans_cellphone"));

    }

    /**
     * One listener serves both the back button and the result row, choosing its action by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.btn_back:
                    onBackPressed();
                    break;
                case R.id.search_result:
                    // Any other state leaves the tap without effect. The comparison uses the exact
                    // displayed text, so added spaces in the extra would also fail it.
                    if (waybillStateText.getText().toString().equals("운송대기")) {
                        // The dialog text comes from the trans_click string resource. The listener
                        // given here dismisses the dialog, saves the data and then moves to the
                        // next screen.
                        alertView = new AlertView(context, getString(R.string.trans_click), null, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertView.dismiss();
                                // setData runs before startActivity, so the stored values are in
                                // place when the next screen starts.
                                setData();
                                Intent intent = new Intent(TransitStartSearchActivity.this, TransNameSearchActivity.class);
                                startActivity(intent);
                            }
                        }, null);
                        alertView.show();
                    }
                    break;
            }
        }
    };

    /**
     * Writes the current text of all ten views, not the original extras, so what getData displayed
     * is what gets stored. Empty views are stored as empty strings.
     */
    private void setData(){
        Preference.putSharePrefrerenceStringData(context, "waybill_state", waybillStateText.getText().toString());
        Preference.putSharePrefrerenceStringData(context, "waybill_code", waybillCodeText.getText().toString());
        Preference.putSharePrefrerenceStringData(context, "chemical_name", chemicalNameText.getText().toString());
        Preference.putSharePrefrerenceStringData(context, "capacity", capacityText.getText().toString());
        Preference.putSharePrefrerenceStringData(context, "start_location", startLocationText.getText().toString());
        Preference.putSharePrefrerenceStringData(context, "start_location_detail", startLocationDetailText.getText().toString());
        Preference.putSharePrefrerenceStringData(context, "end_location", endLocationText.getText().toString());
        Preference.putSharePrefrerenceStringData(context, "end_location_detail", endLocationDetailText.getText().toString());
        Preference.putSharePrefrerenceStringData(context, "trans_name", transNameText.getText().toString());
        Preference.putSharePrefrerenceStringData(context, "trans_cellphone", transCellphoneText.getText().toString());
    }

    private void setLayout(){
        // backLayout is found on the whole content view, while the text views below are looked up
        // only inside searchResultView.
        backLayout = findViewById(R.id.btn_back);
        searchResultView = findViewById(R.id.search_result);

        waybillStateText = searchResultView.findViewById(R.id.txt_waybill_state);
        waybillCodeText = searchResultView.findViewById(R.id.txt_waybill_code);
        chemicalNameText = searchResultView.findViewById(R.id.txt_chemical_name);
        capacityText = searchResultView.findViewById(R.id.txt_capacity);

        startLocationText = searchResultView.findViewById(R.id.txt_start_location);
        startLocationDetailText = searchResultView.findViewById(R.id.txt_start_location_detail);
        endLocationText = searchResultView.findViewById(R.id.txt_end_location);
        endLocationDetailText = searchResultView.findViewById(R.id.txt_end_location_detail);

        transNameText = searchResultView.findViewById(R.id.txt_trans_name);
        transCellphoneText = searchResultView.findViewById(R.id.txt_trans_cellphone);

        backLayout.setOnClickListener(clickListener);
        searchResultView.setOnClickListener(clickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_start_search);
        context = this;

        Intent intent = getIntent();
        code = intent.getStringExtra("code");

        // setLayout must run before getData, because getData writes into the views that setLayout
        // finds.
        setLayout();
        getData();

    }

    /**
     * Any touch that reaches the activity hides the soft keyboard using backLayout's window token.
     * Returning true reports the touch as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm_key = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm_key.hideSoftInputFromWindow(backLayout.getWindowToken(), 0);

        return true;
    }
}
