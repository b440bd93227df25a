/*
 * Shows a waybill that is waiting to start and lets the user match a transporter to it. On
 * creation a CodeInfo task in mode "1" posts the stored waybill code to a lookup endpoint. Its
 * onPostExecute fills the result views from the JSON reply, and the transporter name, phone and
 * seq from the launching intent. The result button runs CodeInfo in mode "2", which posts the
 * waybill code with the transporterSeq saved by a successful mode-1 reply, so the match depends on
 * the lookup having succeeded first. Both modes share the activity's string fields, and each reply
 * overwrites them.
 */
package cknb.seosan.city.transit.startWait;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cknb.seosan.city.R;
import cknb.seosan.city.main.MainActivity;
import cknb.seosan.city.network.HttpConnection;
import cknb.seosan.city.transit.CleanCode;
import cknb.seosan.city.utils.AlertView;
import cknb.seosan.city.utils.Preference;
import cknb.seosan.city.utils.PrintLog;

import org.json.JSONObject;

public class TransitStartWaitActivity extends Activity {
	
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
	Button cancelButton;
	RelativeLayout backLayout;
	Button resultButton;
	View searchResultView;
	Context activityContext;
	CleanCode cleanCode;
	AlertView alertView;
	/**
	 * These fields are filled by CodeInfo.onPostExecute from the latest reply, and a key absent
	 * from that reply leaves its field null.
	 */
	String stateCode;
	String errorMessage;
	String waybillSeq;
	String orgName;
	String chemicalSeq;
	String chemicalName;
	String startLocation;
	String startLocationDetail;
	String endLocation;
	String endLocationDetail;
	String capacity;
	String waybillCode;
	String waybillState;
	/**
	 * This value is not read from the reply; it comes from the trans_seq intent extra after a
	 * successful lookup and is sent with the mode-2 match request.
	 */
	String transporterSeq;
	String transporterName;
	String transporterCellphone;
	
	/**
	 * This must run after setContentView. The detail text views are looked up inside the
	 * search_result view, so they resolve to that block's children, and all three buttons share
	 * clickListener.
	 */
	private void setLayout() {
		cancelButton = findViewById(R.id.btn_cancel);
		backLayout = findViewById(R.id.btn_back);
		resultButton = findViewById(R.id.btn_result);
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
		cancelButton.setOnClickListener(clickListener);
		resultButton.setOnClickListener(clickListener);		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transit_start_wait);
		activityContext = this;
		cleanCode = new CleanCode();
		setLayout();
		// The lookup starts as soon as the screen opens; without it the views stay empty and
		// transporterSeq is never set.
		new CodeInfo().execute("1");
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Back and cancel both leave through onBackPressed, while the result button starts the
			// match request.
			switch (v.getId()) {
			case R.id.btn_back:
			case R.id.btn_cancel:
				onBackPressed();
				break;
			case R.id.btn_result:
				new CodeInfo().execute("2");
				break;	
			default:
				break;
			}
		}
	};
	
	/**
	 * The mode is kept in a field during doInBackground so that onPostExecute takes the same
	 * branch; each run needs a new instance because an AsyncTask executes once.
	 */
	private class CodeInfo extends AsyncTask<String, String, String> {
		String mode;

		@Override
		protected String doInBackground(String... params) {
			mode = params[0];
			HttpConnection httpConnection = new HttpConnection(activityContext);
			String postDataUrl = "";
			String postData = "";
			String data = null;
			
			// Mode "1" posts only the waybill code read from shared preferences.
			if (mode == "1" || mode.equals("1")) {
				postData = "waybill_code=" + Preference
						.getSharePrefrerenceStringData(activityContext, "waybill_code");
				postDataUrl = "https://transport.example/service/app/appGetWBbyWBcode.html";
				data = httpConnection.httpConnectionPostData(postDataUrl, postData);
			} else if (mode == "2" || mode.equals("2")) {
				postData = "waybill_code=" + Preference
						.getSharePrefrerenceStringData(activityContext, "waybill_code") + "&transporter_seq=" + transporterSeq;
				postDataUrl = "https://transport.example/service/app/appMatchTrans.html";
				data = httpConnection.httpConnectionPostData(postDataUrl, postData);
			}
			PrintLog.PrintDebug("postData 확인 : ", postData);
			
			PrintLog.PrintDebug("waybill_code : ", data);
			return data;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result shows the retry alert, which closes the screen.
			if(result != null) {
				try {
					JSONObject jsonParsing = new JSONObject(result);
					try {
						// Each key is read in its own try block so that one missing key becomes
						// null instead of aborting the rest of the parsing.
						stateCode = jsonParsing.getString("state");
					} catch (Exception e) {
						stateCode = null;
					}
					try {
						errorMessage = jsonParsing.getString("erorr");
					} catch (Exception e) {
						errorMessage = null;
					}
					// The "error" key wins when it is present; otherwise optString falls back to
					// "erorr" or null. For example, a reply holding only erorr:"x" yields "x", and
					// one holding both keys yields the "error" value.
					try {
						errorMessage = jsonParsing.getString("error");
					} catch (Exception e) {
						errorMessage = jsonParsing.optString("erorr", null);
					}
					try {
						waybillSeq = jsonParsing.getString("waybill_seq");
					} catch (Exception e) {
						waybillSeq = null;
					}
					try {
						orgName = jsonParsing.getString("org_name");
					} catch (Exception e) {
						orgName = null;
					}
					try {
						chemicalSeq = jsonParsing.getString("chemical_seq");
					} catch (Exception e) {
						chemicalSeq = null;
					}
					try {
						chemicalName = jsonParsing.getString("chemical_name");
					} catch (Exception e) {
						chemicalName = null;
					}
					try {
						startLocation = jsonParsing.getString("start_location");
					} catch (Exception e) {
						startLocation = null;
					}
					try {
						startLocationDetail = jsonParsing.getString("start_location_detail");
					} catch (Exception e) {
						startLocationDetail = null;
					}
					try {
						endLocation = jsonParsing.getString("end_location");
					} catch (Exception e) {
						endLocation = null;
					}
					try {
						endLocationDetail = jsonParsing.getString("end_location_detail");
					} catch (Exception e) {
						endLocationDetail = null;
					}
					try {
						capacity = jsonParsing.getString("capacity");
					} catch (Exception e) {
						capacity = null;
					}
					try {
						waybillCode = jsonParsing.getString("waybill_code");
					} catch (Exception e) {
						waybillCode = null;
					}
					try {
						waybillState = jsonParsing.getString("waybill_state");
					} catch (Exception e) {
						waybillState = null;
					}
					try {
						transporterName = jsonParsing.getString("transporter_name");
					} catch (Exception e) {
						transporterName = null;
					}
					try {
						transporterCellphone = jsonParsing.getString("transporter_cellphone");
					} catch (Exception e) {
						transporterCellphone = null;
					}
					
					// The CleanCode conversions run once here for both modes, before any branch
					// reads these values.
					waybillState = cleanCode.trans_state(waybillState);
					transporterName = cleanCode.trans_null(transporterName);
					transporterCellphone = cleanCode.trans_null(transporterCellphone);
					
					if (mode == "1" || mode.equals("1")) {
						// On "Y" the reply fills the waybill views, but the transporter name and
						// phone shown come from the intent extras, not from the reply.
						if (stateCode == "Y" || stateCode.equals("Y")) {
							Intent intent = getIntent();
							waybillStateText.setText(waybillState);
							waybillCodeText.setText(waybillCode);
							chemicalNameText.setText(chemicalName);
							capacityText.setText(capacity);
							startLocationText.setText(startLocation);
							startLocationDetailText.setText(startLocationDetail);
							endLocationText.setText(endLocation);
							endLocationDetailText.setText(endLocationDetail);
							transNameText.setText(intent.getStringExtra("trans_name"));
							transCellphoneText.setText(intent.getStringExtra("trans_cellphone"));
							// The seq saved here is the one that the mode-2 request posts.
							transporterSeq = intent.getStringExtra("trans_seq");
						} else if (stateCode == "N" || stateCode.equals("N")) {
							// On "N" the server's message is shown as a toast and the screen
							// closes.
							Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
							finish();
						}
					} else if (mode == "2" || mode.equals("2")) {
						if (stateCode == "Y" || stateCode.equals("Y")) {
							alertView = new AlertView(activityContext, getString(R.string.trans_match), null, null,
									new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alertView.dismiss();
									// finishAffinity closes this activity and those below it in
									// the task that share its affinity, so the fresh MainActivity
									// opens without the transit screens behind it.
									finishAffinity();
									Intent intent = new Intent(TransitStartWaitActivity.this, MainActivity.class);
									startActivity(intent);
								}
							}, null);
							alertView.show();
						} else if(stateCode == "N" || stateCode.equals("N")) {
							// A refused match shows the server's message, and confirming it closes
							// only this screen.
							alertView = new AlertView(activityContext, errorMessage, null, null,
									new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alertView.dismiss();
									finish();
								}
							}, null);
							alertView.show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				alertView = new AlertView(activityContext, getString(R.string.again_check), null, null,
						new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertView.dismiss();
						finish();
					}
				}, null);
				alertView.show();
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by a child view hide the soft keyboard through backLayout's window
		// token, and the event is always consumed.
		InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(backLayout.getWindowToken(), 0);
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
