/*
 * Shows one terms page in a WebView, chosen by the "terms" string extra from the launching intent.
 * onCreate reads the extra and finds the spinner before init_webView configures the WebView and
 * loads the matching URL. CustomWebClient shows and hides the spinner as pages start and finish.
 */
package cknb.seosan.city.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cknb.seosan.city.R;

public class TermWebActivity extends Activity {

    private WebView webView;
    String terms;
    RelativeLayout backButton;
    /**
     * This is public because CustomWebClient sets its visibility from outside this class.
     */
    public ProgressBar loading_progress;

    public void init_webView() {
        webView = findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());

        // The client is set before any loadUrl call, so the first page load already toggles the
        // spinner.
        webView.setWebViewClient(new CustomWebClient(this));

        // webview Option
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);		//Javascript 허용
        mWebSettings.setUseWideViewPort(true);		    //화면 사이즈 맞추 허용
        mWebSettings.setBuiltInZoomControls(true);	//줌 설정 여부
        mWebSettings.setSupportZoom(true);				//화면 줌 허용 여부

        mWebSettings.setDomStorageEnabled(true);		// 로컬 스토리지(DOM 저장소) 사용 허용
        // Caching is off, so each visit fetches the current terms text from the server.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The values "0" through "3" each select one page. Any other value loads nothing and
        // leaves the WebView empty.
        if (terms == "0" || terms.equals("0")) {
            webView.loadUrl("https://service.example/landing/city/terms.jsp");
        }
        else if (terms == "1" || terms.equals("1")) {
            webView.loadUrl("https://service.example/landing/city/terms1.jsp");
        }
        else if (terms == "2" || terms.equals("2")) {
            webView.loadUrl("https://service.example/landing/city/terms2.jsp");
        }
        else if (terms == "3" || terms.equals("3")) {
            webView.loadUrl("https://service.example/landing/city/terms3.jsp");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        Intent intent = getIntent();
        // The extra has to be read before init_webView runs, because that method picks the URL
        // from it.
        terms = intent.getStringExtra("terms");

        loading_progress = findViewById(R.id.loading_progress);

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        init_webView();
    }


}
