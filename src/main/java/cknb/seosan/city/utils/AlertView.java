/*
 * Full-screen translucent dialog that shows one message with an OK button and, optionally, a
 * Cancel button. Callers pass the click listeners, so each button's action, including dismissing
 * the dialog, is up to the caller.
 */
package cknb.seosan.city.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cknb.seosan.city.R;

public class AlertView extends Dialog {
	Context context;
	String message;
	String buttonText = null;
	String titleText;
	TextView messageView;
	RelativeLayout okButton;
	RelativeLayout cancelButton;
	View.OnClickListener okListener, cancelListener;

	public AlertView(Context context, String message, String titleText, String buttonText,
					 View.OnClickListener okListener, View.OnClickListener cancelListener) {
		// The translucent no-title theme lets the dimmed activity show through around the dialog's
		// own layout.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		this.message = message;
		this.titleText = titleText;
		this.buttonText = buttonText;
		this.okListener = okListener;
		this.cancelListener = cancelListener;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A fresh LayoutParams replaces the window's attributes as a whole, setting only the
		// dim-behind flag at 0.8 opacity.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		
		getWindow().setAttributes(lpWindow);
		
		setContentView(R.layout.dialog_alert);
		okButton = findViewById(R.id.btn_ok);
		okButton.setOnClickListener(okListener);

		// The cancel button is made visible only when a cancel listener is given; otherwise it
		// keeps the visibility set in the layout.
		if(cancelListener != null) {
			cancelButton = findViewById(R.id.btn_cancel);
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setOnClickListener(cancelListener);
		}
		messageView = findViewById(R.id.text_body);
		messageView.setText(message);
	}

	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		// Both branches return true, so every key-down, back included, is reported as handled.
		if(keyCode == KeyEvent.KEYCODE_BACK) return true;
		else return true;
	}

}
