package cknb.seosan.city;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import cknb.seosan.city.main.MainActivity;
import cknb.seosan.city.user.LoginActivity;
import cknb.seosan.city.webview.AddressActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the app's tests: the backend stand-in runs with its seed data, AsyncTasks run in line
 * and their results are delivered by idle(), and the helpers read and click what the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void startBackend() throws Exception {
        BackendServer.start();
        request("https://service.example/reset", "");
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /** Posts a form to the backend as the app does and returns its reply. */
    protected static JSONObject post(String endpoint, String form) throws Exception {
        return new JSONObject(request("https://service.example/app/" + endpoint + ".html", form));
    }

    protected static String request(String address, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        if (form != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(address, 200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static JSONObject waybill(String code) throws Exception {
        return post("appGetWBbyWBcode", "waybill_code=" + code);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void tapRow(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the AlertView on screen, or null when none shows. */
    protected static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? text(dialog.getWindow().getDecorView(), R.id.text_body) : null;
    }

    protected static void alertOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle();
    }

    /** Starts the activity that {@code from} started last, which must be of the given class. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        return open(type, shadowOf(from).getNextStartedActivity());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The waybill codes that a list shows, row by row. */
    protected static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.listview);
        List<String> codes = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            codes.add(text(list.getAdapter().getView(i, null, list), R.id.txt_waybill_code));
        }
        return codes;
    }

    /** Starts the activity that {@code parent} started last for a result, of the given class. */
    protected static <T extends Activity> T followForResult(Activity parent, Class<T> type) {
        return open(type, shadowOf(parent).peekNextStartedActivityForResult().intent);
    }

    /** Calls the address page's bridge as its script does when an address is chosen. */
    protected static void choose(AddressActivity address, String chosen) throws Exception {
        Object bridge = shadowOf((WebView) address.findViewById(R.id.webView)).getJavascriptInterface("SeosanApp");
        Method processData = bridge.getClass().getMethod("processDATA", String.class);
        processData.setAccessible(true);
        processData.invoke(bridge, chosen);
    }

    /** Opens AddressActivity from the form's button, chooses an address and hands it back. */
    protected static void searchAddress(Activity form, int button, String chosen) throws Exception {
        click(form, button);
        AddressActivity address = followForResult(form, AddressActivity.class);
        choose(address, chosen);
        returnResult(form, address);
    }

    /** Hands what {@code child} finished with back to {@code parent}, which started it for a result. */
    protected static void returnResult(Activity parent, Activity child) {
        Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Signs in through LoginActivity and opens the MainActivity it leads to. */
    protected static MainActivity login(String userId, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_id, userId);
        type(login, R.id.login_pw, password);
        click(login, R.id.login_btn);
        return follow(login, MainActivity.class);
    }
}
