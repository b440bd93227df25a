/*
 * Lets the user stop a transport with a written reason. The result button opens a confirm alert,
 * and confirming runs CancelInfo, which posts the stored waybill code, state C and the URL-encoded
 * reason to a state-change endpoint. On a "Y" reply the success alert's button closes this screen
 * and opens TransitStopResultActivity with the reason as the stop_reason extra. Any other reply
 * shows the retry alert and closes the screen.
 */
package cknb.seosan.city.transit.stop;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class TransitStopActivity extends Activity {

	AlertView alertView;
	Button resultButton;
	RelativeLayout backLayout;
	EditText stopReasonInput;
	
	private void setLayout() {
		resultButton = findViewById(R.id.btn_result);
		backLayout = findViewById(R.id.btn_back);
		stopReasonInput = findViewById(R.id.edit_stop);
	
		resultButton.setOnClickListener(clickListener);
		backLayout.setOnClickListener(clickListener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transit_stop);
		setLayout();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				onBackPressed();
				break;
				
			case R.id.btn_result:
				// The request starts only from the positive button, and the negative button just
				// dismisses the alert.
				alertView =	new AlertView(TransitStopActivity.this, getString(R.string.trans_stop), null, null,
						new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertView.dismiss();
						new CancelInfo().execute();
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertView.dismiss();
					}
				});
				alertView.show();
				break;	
			default:
				break;
			}
		}
	};
	
	private class CancelInfo extends AsyncTask<String, String, String> {
		/**
		 * doInBackground reads the EditText text, and this annotation suppresses lint's thread
		 * check for that read.
		 */
		@SuppressLint("WrongThread")
		@Override
		protected String doInBackground(String... params) {
			
			HttpConnection httpConnection = new HttpConnection(getApplicationContext());
			String postData = "";
			
			try {
				// The reason is URL-encoded as UTF-8 so that spaces or "&" in it cannot split the
				// form body; for example, "a b&c" is sent as "a+b%26c".
				postData = "waybill_code=" + Preference
						.getSharePrefrerenceStringData(getApplicationContext(), "waybill_code") 
						+ "&waybill_state=C&comment=" 
						+ URLEncoder.encode(stopReasonInput.getText().toString(), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String postDataUrl = "https://transport.example/service/app/appChangeStateWB.html";
			String response = httpConnection.httpConnectionPostData(postDataUrl, postData);
			return response;		
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A null result shows no alert and leaves this screen open.
				if(result != null) {
					String stateCode = null;
					JSONObject jsonParsing = new JSONObject(result);
					try {
						stateCode = jsonParsing.getString("state");
					} catch (Exception e) {
					}
					// A missing "state" key leaves stateCode null, which shows the retry alert.
					if ("Y".equals(stateCode)) {
						alertView = new AlertView(TransitStopActivity.this, "운송중지 되었습니다.", null, null,
								new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alertView.dismiss();
								// This screen finishes before the result screen starts, so back
								// navigation cannot return to the stop form; stop_reason carries
								// the typed text for the result screen to display.
								finish();
								Intent intent = new Intent(TransitStopActivity.this, TransitStopResultActivity.class);
								intent.putExtra("stop_reason", stopReasonInput.getText().toString());
								startActivity(intent);
							}
						}, null);
						alertView.show();
					} else {
						alertView = new AlertView(TransitStopActivity.this, getString(R.string.again_check), null, null,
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
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by a child view hide the soft keyboard, and the event is always
		// consumed.
		InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(backLayout.getWindowToken(), 0);
		return true;
	}
}
