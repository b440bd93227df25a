/*
 * Shows the stopped waybill's summary together with the stop reason. Every value except the reason
 * comes from shared-preference keys that must have been stored before this screen opens; the
 * reason comes from the stop_reason extra. The OK button clears the task and opens the main
 * screen, and back is disabled.
 */
package cknb.seosan.city.transit.stop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import cknb.seosan.city.R;
import cknb.seosan.city.main.MainActivity;
import cknb.seosan.city.utils.Preference;

public class TransitStopResultActivity extends Activity {

	TextView waybillStateText;
	TextView waybillCodeText;
	TextView chemicalNameText;
	TextView capacityText;
	TextView startLocationText;
	TextView startLocationDetailText;
	TextView endLocationText;
	TextView endLocationDetailText;
	TextView transNameText;
	TextView transCellphoneText;
	TextView stopReasonText;
	Context activityContext;
	Button okButton;
	View searchResultView;
	
	/**
	 * Each value shown here is read from shared preferences rather than from the stop reply, so it
	 * reflects whatever was last saved under that key.
	 */
	private void getData() {
		waybillStateText.setText(Preference.getSharePrefrerenceStringData(
				getApplicationContext(), "waybill_state"));
		waybillCodeText.setText(Preference.getSharePrefrerenceStringData(
				getApplicationContext(), "waybill_code"));
		transNameText.setText(Preference.getSharePrefrerenceStringData(
				getApplicationContext(), "trans_name"));
		transCellphoneText.setText(Preference.getSharePrefrerenceStringData(
				getApplicationContext(), "trans_cellphone"));
		chemicalNameText.setText(Preference.getSharePrefrerenceStringData(
				getApplicationContext(), "chemical_name"));
		capacityText.setText(Preference.getSharePrefrerenceStringData(
				getApplicationContext(), "capacity"));
		startLocationText.setText(Preference.getSharePrefrerenceStringData(
				getApplicationContext(), "start_location"));
		startLocationDetailText.setText(Preference.getSharePrefrerenceStringData(
				getApplicationContext(), "start_location_detail"));
		endLocationText.setText(Preference.getSharePrefrerenceStringData(
				getApplicationContext(), "end_location"));
		endLocationDetailText.setText(Preference.getSharePrefrerenceStringData(
				getApplicationContext(), "end_location_detail"));
	}
	
	private void setLayout() {
		okButton = findViewById(R.id.btn_ok);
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
		// The stop-reason view lives in the activity layout, not inside search_result.
		stopReasonText = findViewById(R.id.txt_stop_reason);
		
		okButton.setOnClickListener(clickListener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transit_stop_result);
		activityContext = this;
		// setLayout must come before getData because getData writes into the views that setLayout
		// finds.
		setLayout();
		getData();
		
		String stopReason = getIntent().getStringExtra("stop_reason");
		// Without the extra, the view keeps the text from its layout.
		if (stopReason != null) {
			stopReasonText.setText(stopReason);
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_ok:
				// Clearing the task before opening MainActivity means back cannot return to any
				// transit screen.
				finishAffinity();
				Intent intent = new Intent(TransitStopResultActivity.this, MainActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by a child view hide the soft keyboard through the OK button's
		// window token.
		InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(okButton.getWindowToken(), 0);
		return true;
	}

	/**
	 * The empty override disables back, so the OK button is the way out of this screen.
	 */
	@Override
	public void onBackPressed() {
		
	}
}
