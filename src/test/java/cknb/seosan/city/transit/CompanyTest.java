/*
 * Walks the company account through its screens, from the main screen's buttons down to the
 * backend records. It covers searching a waybill by code and editing a waiting waybill with the
 * chemical and address pickers. It also covers assigning a transporter found by name, reaching
 * that assignment from a code search, and the alert shown when a waybill cannot be loaded. Each
 * screen is opened from the intent the previous one started, and the backend state is then read
 * back through its endpoints.
 */
package cknb.seosan.city.transit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cknb.seosan.city.AppTestCase;
import cknb.seosan.city.R;
import cknb.seosan.city.main.MainActivity;
import cknb.seosan.city.transit.info.ChemicalSearchActivity;
import cknb.seosan.city.transit.info.TransitInfoActivity;
import cknb.seosan.city.transit.info.TransitInfoSearchActivity;
import cknb.seosan.city.transit.info.TransitInfoUpdateActivity;
import cknb.seosan.city.transit.start.TransitStartActivity;
import cknb.seosan.city.transit.start.TransitStartSearchActivity;
import cknb.seosan.city.transit.startWait.TransNameSearchActivity;
import cknb.seosan.city.transit.startWait.TransitStartWaitActivity;

import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class CompanyTest extends AppTestCase {

    /**
     * Signs in as the company and opens the waybill search from the main screen's transit button;
     * the first two tests start here.
     */
    private static TransitInfoSearchActivity openSearch() {
        MainActivity main = login("company", "company123");
        click(main, R.id.transit_btn);
        return follow(main, TransitInfoSearchActivity.class);
    }

    @Test
    public void searchAlertsAnUnknownCodeAndShowsAKnownOne() {
        TransitInfoSearchActivity search = openSearch();
        // Two kinds of bad input get the same alert: a well-formed code the backend does not know,
        // and a code that starts with Hangul letters instead of WB.
        type(search, R.id.edit_code, "WB9999");
        click(search, R.id.btn_search);
        assertEquals("운송장 번호를 확인해주세요.", alert());
        alertOk();
        type(search, R.id.edit_code, "ㅈㅠ1001");
        click(search, R.id.btn_search);
        assertEquals("운송장 번호를 확인해주세요.", alert());
        alertOk();

        // An in-transit waybill shows its transporter and hides the update button. A waiting one
        // without a transporter shows the placeholder name and offers the update button.
        type(search, R.id.edit_code, "WB1001");
        click(search, R.id.btn_search);
        TransitInfoActivity info = follow(search, TransitInfoActivity.class);
        assertEquals("운송중", text(info, R.id.txt_waybill_state));
        assertEquals("김운송", text(info, R.id.txt_trans_name));
        assertEquals(View.GONE, info.findViewById(R.id.btn_update).getVisibility());

        type(search, R.id.edit_code, "WB1002");
        click(search, R.id.btn_search);
        info = follow(search, TransitInfoActivity.class);
        assertEquals("운송대기", text(info, R.id.txt_waybill_state));
        assertEquals("등록 전", text(info, R.id.txt_trans_name));
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_update).getVisibility());
    }

    @Test
    public void updatePostsTheChangeAndTheDetailsReload() throws Exception {
        TransitInfoSearchActivity search = openSearch();
        type(search, R.id.edit_code, "WB1002");
        click(search, R.id.btn_search);
        // The controller is kept instead of using follow, so the details screen can later be
        // paused and resumed.
        Intent opened = shadowOf(search).getNextStartedActivity();
        ActivityController<TransitInfoActivity> controller = Robolectric.buildActivity(TransitInfoActivity.class, opened).setup();
        idle();
        TransitInfoActivity info = controller.get();
        click(info, R.id.btn_update);
        TransitInfoUpdateActivity update = follow(info, TransitInfoUpdateActivity.class);
        assertEquals("WB1002", text(update, R.id.waybill_code));
        assertEquals("3톤", text(update, R.id.capacity));

        // With only the capacity set to a single space, the update is refused with the all-info
        // alert, so a blank value counts as missing.
        type(update, R.id.capacity, " ");
        click(update, R.id.btn_update);
        assertEquals(update.getString(R.string.all_info), alert());
        alertOk();

        click(update, R.id.btn_chemical);
        // The chemical picker is started for a result. OK on the first row found for the term sets
        // that row as the result, which returnResult hands back to the update form.
        ChemicalSearchActivity chemicals = followForResult(update, ChemicalSearchActivity.class);
        type(chemicals, R.id.edit_chemical, "톨루엔");
        click(chemicals, R.id.btn_search);
        ListView list = chemicals.findViewById(R.id.listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_ok).performClick();
        returnResult(update, chemicals);
        // searchAddress opens the address page, calls its script bridge with the given address and
        // returns it, which fills the end location.
        searchAddress(update, R.id.btn_address_end, "충청남도 홍성군 홍북읍 30");
        type(update, R.id.capacity, "4톤");
        click(update, R.id.btn_update);
        assertEquals(update.getString(R.string.trans_update_success), alert());
        alertOk();

        // The backend record now holds chemical 4 and the new end address. Pausing and resuming
        // the kept controller is what makes the details screen show the new chemical and capacity
        // here.
        JSONObject changed = waybill("WB1002");
        assertEquals("4", changed.getString("chemical_seq"));
        assertEquals("충청남도 홍성군 홍북읍 30", changed.getString("end_location"));
        controller.pause().resume();
        idle();
        assertEquals("톨루엔", text(info, R.id.txt_chemical_name));
        assertEquals("4톤", text(info, R.id.txt_capacity));
    }

    @Test
    public void assignsATransporterFoundByName() throws Exception {
        MainActivity main = login("company", "company123");
        // The company's start button lists the waybills waiting for a transporter; in the seed
        // data that is WB1002 alone. Tapping its row raises an alert, and OK leads on to the name
        // search.
        click(main, R.id.start_btn);
        TransitStartActivity start = follow(main, TransitStartActivity.class);
        assertEquals(List.of("WB1002"), rows(start));
        tapRow(start, 0);
        assertEquals(start.getString(R.string.trans_click), alert());
        alertOk();

        TransNameSearchActivity names = follow(start, TransNameSearchActivity.class);
        // A name fragment with no match gives the no-result alert. A match lists rows with name
        // and cellphone, as NameListAdapter draws them.
        type(names, R.id.edit_name, "최");
        click(names, R.id.btn_search);
        assertEquals("검색된 운송자가 없습니다.", alert());
        alertOk();
        type(names, R.id.edit_name, "박");
        click(names, R.id.btn_search);
        ListView list = names.findViewById(R.id.listview);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("박기사", text(row, R.id.txt_trans_name));
        assertEquals("010-5656-7878", text(row, R.id.txt_trans_cellphone));
        tapRow(names, 0);

        // The waiting screen carries the chosen waybill and transporter. Confirming posts the
        // match, and after OK the main screen is started.
        TransitStartWaitActivity wait = follow(names, TransitStartWaitActivity.class);
        assertEquals("WB1002", text(wait, R.id.txt_waybill_code));
        assertEquals("박기사", text(wait, R.id.txt_trans_name));
        click(wait, R.id.btn_result);
        assertEquals(wait.getString(R.string.trans_match), alert());
        alertOk();
        follow(wait, MainActivity.class);

        // The match is stored as transporter_seq 3, and driver2's own main list now shows WB1002.
        assertEquals("3", waybill("WB1002").getString("transporter_seq"));
        assertEquals(List.of("WB1002"), rows(login("driver2", "driver234")));
    }

    @Test
    public void startWaitAlertsWhenTheWaybillCannotBeLoaded() throws Exception {
        // Background work runs on a single worker thread here instead of in line. Once the worker
        // is shut down and drained, idle delivers the task's result on the main looper.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        // A trust manager over an empty key store trusts no certificate, so every HTTPS connection
        // opened while this context is the default fails its handshake; that failure is the load
        // error under test.
        TrustManagerFactory trustNothing = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        KeyStore empty = KeyStore.getInstance(KeyStore.getDefaultType());
        empty.load(null, null);
        trustNothing.init(empty);
        SSLContext offline = SSLContext.getInstance("TLS");
        offline.init(null, trustNothing.getTrustManagers(), null);
        SSLSocketFactory online = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(offline.getSocketFactory());
        try {
            // Built without extras. awaitTermination waits up to ten seconds for the background
            // load to end, and idle then shows the again_check alert.
            TransitStartWaitActivity wait = Robolectric.buildActivity(TransitStartWaitActivity.class).setup().get();
            worker.shutdown();
            assertTrue(worker.awaitTermination(10, TimeUnit.SECONDS));
            idle();
            assertEquals(wait.getString(R.string.again_check), alert());
        } finally {
            // The previous default factory is restored even when an assertion fails, so later
            // tests in the same run can reach the backend again.
            HttpsURLConnection.setDefaultSSLSocketFactory(online);
        }
    }

    @Test
    public void codeSearchLeadsAWaitingWaybillToTheTransporterSearch() {
        MainActivity main = login("company", "company123");
        click(main, R.id.start_btn);
        TransitStartActivity start = follow(main, TransitStartActivity.class);
        // An unknown code in the start screen's search gives the same alert as the details search
        // does.
        type(start, R.id.edit_code, "WB0000");
        click(start, R.id.btn_search);
        assertEquals("운송장 번호를 확인해주세요.", alert());
        alertOk();

        type(start, R.id.edit_code, "WB1002");
        click(start, R.id.btn_search);
        TransitStartSearchActivity found = follow(start, TransitStartSearchActivity.class);
        assertEquals("운송대기", text(found, R.id.txt_waybill_state));
        // Tapping the result raises an alert; after OK the transporter name search opens.
        click(found, R.id.search_result);
        alertOk();
        follow(found, TransNameSearchActivity.class);
    }
}
