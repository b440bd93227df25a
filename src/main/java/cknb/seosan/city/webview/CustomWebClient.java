/*
 * WebViewClient that keeps navigation inside the WebView and toggles a loading spinner on the
 * hosting activity. It checks the context type to decide whose spinner to touch, either
 * AgreeActivity's progressBar or TermWebActivity's loading_progress. Any other context gets no
 * spinner changes. On a load error, it asks AgreeActivity to check the network and replaces the
 * error page with a blank one.
 */
package cknb.seosan.city.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cknb.seosan.city.AgreeActivity;

public class CustomWebClient extends WebViewClient {

    private Context context;

    public CustomWebClient(Context context) {
        this.context = context;
    }

    /**
     * Both overloads defer to the default, which returns false, so links load inside this WebView
     * instead of an external browser.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);


        // Only AgreeActivity reacts to errors. For a TermWebActivity host, the spinner is left to
        // onPageFinished.
        if(context instanceof AgreeActivity) {
            ((AgreeActivity) context).checkNetwork();

            ((AgreeActivity)context).progressBar.setVisibility(View.GONE);
        }


        // Loading about:blank hides the WebView's built-in error page, and that blank load fires
        // onPageStarted and onPageFinished again.
        view.loadUrl("about:blank");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // A scale of 1 percent starts the page fully zoomed out, so with a wide viewport it fits
        // the screen width.
        view.setInitialScale(1);

        // Each spinner access is wrapped in try/catch, so a missing spinner only prints a stack
        // trace and does not break page loading.
        if(context instanceof AgreeActivity) {
            try {
                ((AgreeActivity)context).progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else if(context instanceof TermWebActivity) {
            try {
                ((TermWebActivity)context).loading_progress.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if(context instanceof AgreeActivity) {
            try {
                ((AgreeActivity)context).progressBar.setVisibility(View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else if(context instanceof TermWebActivity) {
            try {
                ((TermWebActivity)context).loading_progress.setVisibility(View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
