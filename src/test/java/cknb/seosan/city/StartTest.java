/*
 * Checks the launch screen. It must load its configured page, toggle the progress bar with the
 * page callbacks and send the user to sign-in. Without a network it must alert and close once the
 * alert is confirmed.
 */
package cknb.seosan.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import cknb.seosan.city.network.ConfigURL;
import cknb.seosan.city.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {

    @Test
    public void launcherShowsItsPageAndLeadsToLogin() throws Exception {
        AgreeActivity agree = Robolectric.buildActivity(AgreeActivity.class).setup().get();
        WebView webView = agree.findViewById(R.id.webView);
        // The backend started by AppTestCase answers this address, so the page the screen asks for
        // can also be fetched and its text checked.
        assertEquals(ConfigURL.SEOSAN_URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(request(ConfigURL.SEOSAN_URL, null).contains("서산시"));
        assertNull(alert());

        // The shadow WebView never loads pages, so the client's callbacks are called directly. The
        // bar must show on start and hide on finish.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, ConfigURL.SEOSAN_URL, null);
        assertEquals(View.VISIBLE, agree.progressBar.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, ConfigURL.SEOSAN_URL);
        assertEquals(View.GONE, agree.progressBar.getVisibility());

        click(agree, R.id.btn_next);
        follow(agree, LoginActivity.class);
        // Moving on to login must also finish this screen.
        assertTrue(agree.isFinishing());
    }

    @Test
    public void launcherWithoutNetworkAlertsAndCloses() {
        ConnectivityManager connectivity = (ConnectivityManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network the connectivity check fails while onCreate runs, so the alert is
        // already showing when setup returns.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AgreeActivity agree = Robolectric.buildActivity(AgreeActivity.class).setup().get();
        assertEquals(agree.getString(R.string.network_check), alert());
        alertOk();
        assertTrue(agree.isFinishing());
    }
}
