/*
 * Opens the app on a JavaScript-enabled web page and checks connectivity while the screen is
 * built. The next button moves the user on to sign-in. With no network, an alert goes up and its
 * OK button closes the screen, though the page load is still issued after the check.
 */
package cknb.seosan.city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import cknb.seosan.city.network.ConfigURL;
import cknb.seosan.city.user.LoginActivity;
import cknb.seosan.city.utils.AlertView;
import cknb.seosan.city.utils.ReturnSystemData;
import cknb.seosan.city.webview.CustomWebClient;

/**
 * 시작 화면. 앱 안내 페이지(SEOSAN_URL)를 보여주고 네트워크를 확인한 뒤 로그인 화면으로 넘어간다.
 * CustomWebClient shows and hides progressBar and calls checkNetwork when a load fails.
 */
public class AgreeActivity extends Activity {

    public ProgressBar progressBar;
    WebView webView;
    Button nextButton;
    AlertView alertView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agree);

        progressBar = findViewById(R.id.loading_progress);
        webView = findViewById(R.id.webView);
        // Set before the first loadUrl, so that first load already runs with scripts enabled.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CustomWebClient(this));

        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AgreeActivity.this, LoginActivity.class);
                startActivity(intent);
                // finish takes this screen off the back stack, so Back from the login screen does
                // not return here.
                finish();
            }
        });

        // Runs before loadUrl: with no network the alert is shown first, and the load is still
        // started afterwards.
        checkNetwork();
        webView.loadUrl(ConfigURL.SEOSAN_URL);
    }

    // 네트워크가 없으면 알림 후 앱 종료
    public void checkNetwork() {
        if (!ReturnSystemData.getInstance().checkNetwork(this)) {
            // alertView is kept in a field because the OK listener below must reach the dialog it
            // belongs to in order to dismiss it before finishing the screen.
            alertView = new AlertView(this, getString(R.string.network_check), null, null, new View.OnClickListener() {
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
