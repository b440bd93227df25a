/*
 * Hosts a web page for address lookup and returns the address the user picks to the caller as an
 * activity result. After the page loads, a JavaScript function is called to open the postcode
 * search. The page then calls back into processDATA through the bridge object registered here,
 * which stores the result and closes the activity.
 */
package cknb.seosan.city.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cknb.seosan.city.R;

public class AddressActivity extends Activity {

    final String url = "https://portal.example/city/app/daum.html";
    ProgressBar loadingProgress;
    private WebView browser;
    RelativeLayout backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        loadingProgress = findViewById(R.id.loading_progress);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        browser = findViewById(R.id.webView);
        browser.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach MyJavaScriptInterface under the global name "SeosanApp".
        browser.addJavascriptInterface(new MyJavaScriptInterface(), "SeosanApp");
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs after every finished load, not only the first, so the postcode
                // function is invoked again on each navigation.
                browser.loadUrl("javascript:sample2_execDaumPostcode();");
                loadingProgress.setVisibility(View.GONE);
            }
        });

        browser.loadUrl(url);
    }


    class MyJavaScriptInterface {
        @JavascriptInterface
        public void processDATA(String data) {
            Bundle extra = new Bundle();

            Intent intent = new Intent();
            extra.putString("data", data);
            intent.putExtras(extra);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
