/*
 * Covers the transporter's side of the app. It creates a waybill with the chemical and address
 * pickers, starts it with location tracking, deletes or cancels waiting ones, and finishes or
 * stops one in transit. It also covers the emergency call with its geocoded address and the record
 * of finished waybills. Most tests sign in as driver2, whose list is empty in the seed data, or as
 * driver, who holds WB1001 in transit. Waybills are often created or changed by posting straight
 * to the backend, and results are checked by reading the record back with waybill or row.
 */
package cknb.seosan.city.transit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import cknb.seosan.city.AppTestCase;
import cknb.seosan.city.R;
import cknb.seosan.city.ShadowDeviceGeocoder;
import cknb.seosan.city.main.MainActivity;
import cknb.seosan.city.main.menu.TransitRecordActivity;
import cknb.seosan.city.network.ConfigURL;
import cknb.seosan.city.transit.info.ChemicalSearchActivity;
import cknb.seosan.city.transit.info.TransitIngActivity;
import cknb.seosan.city.transit.start.TransitCreateResultActivity;
import cknb.seosan.city.transit.start.TransitInfoCreateActivity;
import cknb.seosan.city.transit.start.TransitStartActivity2;
import cknb.seosan.city.transit.startWait.TransStartCheckActivity;
import cknb.seosan.city.transit.stop.TransitStopActivity;
import cknb.seosan.city.transit.stop.TransitStopResultActivity;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

public class TransporterTest extends AppTestCase {

    /**
     * Registration form for appRegWaybillbyTrans with org_seq 3. Each post creates a new waybill
     * in state R, waiting to start, and the reply carries its waybill_code. The &-joined values
     * are sent as written.
     */
    private static final String FORM = "org_name=박기사&org_seq=3&chemical_name=톨루엔&chemical_seq=4&capacity=2톤"
            + "&start_location=충청남도 서산시 대산읍 1&start_location_detail=A동&end_location=충청남도 당진시 2"
            + "&end_location_detail=B동";

    /**
     * Grants fine location to the application, so code that checks the permission goes on to use
     * location; tests that skip this take the path without the grant.
     */
    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** A waybill that driver2 (박기사, user_seq 3) created himself, waiting to start. */
    private static String ownWaitingWaybill() throws Exception {
        return post("appRegWaybillbyTrans", FORM).getString("waybill_code");
    }

    /**
     * Fetches a list endpoint and scans its reply, whose rows are keyed "1", "2" and so on. The
     * scan stops at the first missing key; for example, keys 1 and 2 are checked and the loop ends
     * when "3" is absent. Returns the row with the given code, or null if no scanned row has it.
     */
    private static JSONObject row(String listEndpoint, String form, String code) throws Exception {
        JSONObject list = post(listEndpoint, form);
        for (int i = 1; list.has(String.valueOf(i)); i++) {
            if (list.getJSONObject(String.valueOf(i)).getString("waybill_code").equals(code)) {
                return list.getJSONObject(String.valueOf(i));
            }
        }
        return null;
    }

    @Test
    public void createsAWaybillFromTheSearchesAndShowsItWaiting() throws Exception {
        // driver2 starts with an empty list, and its start button leads to TransitStartActivity2,
        // where new waybills are created. The form comes prefilled with the signed-in
        // transporter's name.
        MainActivity main = login("driver2", "driver234");
        assertEquals(List.of(), rows(main));
        click(main, R.id.start_btn);
        TransitStartActivity2 start = follow(main, TransitStartActivity2.class);
        click(start, R.id.btn_create);
        TransitInfoCreateActivity form = follow(start, TransitInfoCreateActivity.class);
        assertEquals("박기사", text(form, R.id.trans_name));

        // Submitting before any chemical or address is chosen is refused with the all-info alert.
        click(form, R.id.btn_create);
        assertEquals(form.getString(R.string.all_info), alert());
        alertOk();

        click(form, R.id.btn_chemical);
        ChemicalSearchActivity search = followForResult(form, ChemicalSearchActivity.class);
        // The term acid matches two chemicals. OK on the second row sets data1 in the result
        // intent to that chemical's seq, 2, which later reaches the backend as chemical_seq.
        type(search, R.id.edit_chemical, "acid");
        click(search, R.id.btn_search);
        ListView list = search.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("황산", text(second, R.id.chemical_name));
        second.findViewById(R.id.btn_ok).performClick();
        assertEquals("2", shadowOf(search).getResultIntent().getStringExtra("data1"));
        returnResult(form, search);
        assertEquals("황산", text(form, R.id.chemical_name));

        // Both addresses come from the address page through its script bridge. Once the detail
        // fields and capacity are typed, the all-info check passes and the create confirmation
        // follows.
        searchAddress(form, R.id.btn_address_start, "충청남도 서산시 성연면 10");
        searchAddress(form, R.id.btn_address_end, "충청남도 천안시 동남구 20");
        type(form, R.id.start_d_addr, "출하장");
        type(form, R.id.end_d_addr, "입고장");
        type(form, R.id.capacity, "500kg");
        click(form, R.id.btn_create);
        assertEquals(form.getString(R.string.trans_create), alert());
        alertOk();

        // The result screen shows the new waybill as waiting. Its code is used to read back the
        // record, which holds driver2's seq 3 as transporter.
        TransitCreateResultActivity result = follow(form, TransitCreateResultActivity.class);
        assertEquals("운송대기", text(result, R.id.txt_waybill_state));
        JSONObject created = waybill(text(result, R.id.txt_waybill_code));
        assertEquals("2", created.getString("chemical_seq"));
        assertEquals("충청남도 천안시 동남구 20", created.getString("end_location"));
        assertEquals("3", created.getString("transporter_seq"));
    }

    @Test
    public void createdWaybillStartsAndItsLocationUpdatesAreTraced() throws Exception {
        // After sign-in, TransitCreateResultActivity is built without extras and still shows the
        // waybill just created for driver2.
        login("driver2", "driver234");
        String code = ownWaitingWaybill();
        // Granted before start, so starting the waybill also registers for location updates.
        grantLocation();
        TransitCreateResultActivity result = Robolectric.buildActivity(TransitCreateResultActivity.class).setup().get();
        idle();
        assertEquals(code, text(result, R.id.txt_waybill_code));

        click(result, R.id.btn_start);
        assertEquals(result.getString(R.string.trans_start), alert());
        alertOk();
        assertEquals("I", waybill(code).getString("waybill_state"));
        assertEquals(MainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

        // A simulated GPS fix is delivered to the registered listener. After idle, the backend
        // trace holds exactly one point, with 36.78 and 126.45 stored as strings.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(36.78);
        location.setLongitude(126.45);
        shadowOf((LocationManager) result.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
        JSONArray trace = waybill(code).getJSONArray("trace");
        assertEquals(1, trace.length());
        assertEquals("126.45", trace.getJSONObject(0).getString("longitude"));
        assertEquals("36.78", trace.getJSONObject(0).getString("latitude"));
    }

    @Test
    public void startWithoutLocationPermissionSendsNothing() throws Exception {
        login("driver2", "driver234");
        String code = ownWaitingWaybill();
        TransitCreateResultActivity result = Robolectric.buildActivity(TransitCreateResultActivity.class).setup().get();
        idle();
        click(result, R.id.btn_start);
        alertOk();
        // Without the grant, the permission request from the start click is answered here as
        // denied. The denied toast and the permission alert appear, and the waybill stays in R, so
        // no start was sent.
        result.onRequestPermissionsResult(ConfigURL.APP_PERMISSION_LOCATION, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(result.getString(R.string.denied), ShadowToast.getTextOfLatestToast());
        assertTrue(alert().startsWith(result.getString(R.string.please_allow_permission)));
        assertEquals("R", waybill(code).getString("waybill_state"));
    }

    @Test
    public void createdWaybillIsDeletedThenCancelled() throws Exception {
        login("driver2", "driver234");
        String code = ownWaitingWaybill();
        TransitCreateResultActivity result = Robolectric.buildActivity(TransitCreateResultActivity.class).setup().get();
        idle();
        // Delete asks once, then reports success. The backend keeps the row in the transporter
        // list, marked db_state D and waybill_state C, and the screen then starts MainActivity.
        click(result, R.id.btn_delete);
        assertEquals(result.getString(R.string.trans_delete), alert());
        alertOk();
        assertEquals("삭제되었습니다.", alert());
        alertOk();
        JSONObject row = row("appGetWBListbyTrans", "transporter_seq=3", code);
        assertEquals("D", row.getString("db_state"));
        assertEquals("C", row.getString("waybill_state"));
        follow(result, MainActivity.class);
    }

    @Test
    public void startCheckStartsTheListedWaybill() throws Exception {
        // Created before sign-in, so the waybill is already in driver2's list when the main screen
        // loads; the start button then opens TransStartCheckActivity for it.
        String code = ownWaitingWaybill();
        MainActivity main = login("driver2", "driver234");
        grantLocation();
        click(main, R.id.start_btn);
        TransStartCheckActivity check = follow(main, TransStartCheckActivity.class);
        assertEquals(code, text(check, R.id.txt_waybill_code));
        // A waybill driver2 created himself offers delete and hides cancel; the assigned WB1002 in
        // the next test shows the reverse.
        assertEquals(View.VISIBLE, check.findViewById(R.id.btn_delete).getVisibility());
        assertEquals(View.GONE, check.findViewById(R.id.btn_cancel).getVisibility());
        // An empty permission result, as Android delivers when a request is interrupted, must not
        // start the waybill: the state stays R.
        check.onRequestPermissionsResult(ConfigURL.APP_PERMISSION_LOCATION, new String[0], new int[0]);
        idle();
        assertEquals("R", waybill(code).getString("waybill_state"));

        click(check, R.id.btn_start);
        alertOk();
        assertEquals("I", waybill(code).getString("waybill_state"));
        follow(check, MainActivity.class);
    }

    @Test
    public void startCheckCancelsACompanysWaitingWaybill() throws Exception {
        // WB1002 is assigned to driver2 through the matching endpoint, so tapping its row opens
        // the check screen with the wait extra set. Such a waybill offers cancel, not delete.
        post("appMatchTrans", "waybill_code=WB1002&transporter_seq=3");
        MainActivity main = login("driver2", "driver234");
        tapRow(main, 0);
        TransStartCheckActivity check = follow(main, TransStartCheckActivity.class);
        assertEquals("wait", check.getIntent().getStringExtra("wait"));
        assertEquals("WB1002", text(check, R.id.txt_waybill_code));
        assertEquals(View.VISIBLE, check.findViewById(R.id.btn_cancel).getVisibility());
        assertEquals(View.GONE, check.findViewById(R.id.btn_delete).getVisibility());

        // Cancel confirms, then reports, and leaves WB1002 in state C before MainActivity is
        // started.
        click(check, R.id.btn_cancel);
        assertEquals(check.getString(R.string.trans_cancel), alert());
        alertOk();
        assertEquals("취소 되었습니다.", alert());
        alertOk();
        assertEquals("C", waybill("WB1002").getString("waybill_state"));
        follow(check, MainActivity.class);
    }

    @Test
    public void startCheckDeletesTheTransportersOwnWaybill() throws Exception {
        String code = ownWaitingWaybill();
        MainActivity main = login("driver2", "driver234");
        tapRow(main, 0);
        TransStartCheckActivity check = follow(main, TransStartCheckActivity.class);
        click(check, R.id.btn_delete);
        alertOk();
        assertEquals("삭제 되었습니다.", alert());
        alertOk();
        // Deleting an own waybill marks the list row's db_state D and the record's state N.
        assertEquals("D", row("appGetWBListbyTrans", "transporter_seq=3", code).getString("db_state"));
        assertEquals("N", waybill(code).getString("state"));
    }

    @Test
    public void inTransitWaybillFinishes() throws Exception {
        // driver's seed waybill WB1001 is in transit, so tapping its row opens TransitIngActivity.
        MainActivity main = login("driver", "driver123");
        tapRow(main, 0);
        TransitIngActivity ing = follow(main, TransitIngActivity.class);
        assertEquals("WB1001", text(ing, R.id.txt_waybill_code));
        // Finishing takes two alerts, a confirmation and a result, and sets waybill_state D before
        // MainActivity is started.
        click(ing, R.id.btn_tw_ok);
        assertEquals(ing.getString(R.string.trans_end_check), alert());
        alertOk();
        assertEquals(ing.getString(R.string.trans_end), alert());
        alertOk();
        assertEquals("D", waybill("WB1001").getString("waybill_state"));
        follow(ing, MainActivity.class);
    }

    @Test
    public void inTransitWaybillStopsWithItsReason() throws Exception {
        MainActivity main = login("driver", "driver123");
        tapRow(main, 0);
        TransitIngActivity ing = follow(main, TransitIngActivity.class);
        click(ing, R.id.btn_tw_cancel);
        TransitStopActivity stop = follow(ing, TransitStopActivity.class);
        // The reason contains spaces and an ampersand, so the stored comment and the result screen
        // must both show it unchanged; an unencoded & would cut the posted form at that point.
        type(stop, R.id.edit_stop, "차량 고장 & 정비");
        click(stop, R.id.btn_result);
        assertEquals(stop.getString(R.string.trans_stop), alert());
        // Two alerts follow, the stop confirmation and a second whose text is not checked. After
        // them the waybill is C with the reason stored as comment.
        alertOk();
        alertOk();
        JSONObject stopped = waybill("WB1001");
        assertEquals("C", stopped.getString("waybill_state"));
        assertEquals("차량 고장 & 정비", stopped.getString("comment"));

        TransitStopResultActivity result = follow(stop, TransitStopResultActivity.class);
        assertEquals("WB1001", text(result, R.id.txt_waybill_code));
        assertEquals("차량 고장 & 정비", text(result, R.id.txt_stop_reason));
        click(result, R.id.btn_ok);
        follow(result, MainActivity.class);
    }

    @Test
    public void endButtonFinishesTheListedWaybillAndRestarts() throws Exception {
        MainActivity main = login("driver", "driver123");
        // The end button acts on the listed waybill without opening it. After both alerts the main
        // screen finishes and starts a new MainActivity with an empty list and the start button
        // shown.
        click(main, R.id.end_btn);
        assertEquals(main.getString(R.string.trans_end_check), alert());
        alertOk();
        assertEquals(main.getString(R.string.trans_end), alert());
        alertOk();
        assertEquals("D", waybill("WB1001").getString("waybill_state"));
        assertTrue(main.isFinishing());
        MainActivity restarted = follow(main, MainActivity.class);
        assertEquals(List.of(), rows(restarted));
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.start_btn).getVisibility());
    }

    /**
     * Sets the addresses the geocoder shadow will return, signs in as driver with the location
     * grant, places a last known GPS fix and presses the call button. It returns after OK on the
     * confirmation alert and leaves the next alert for the caller.
     */
    private static MainActivity callFrom(double latitude, double longitude, Address... found) {
        // addresses is static and outlives each test, so it is cleared before refilling.
        ShadowDeviceGeocoder.addresses.clear();
        ShadowDeviceGeocoder.addresses.addAll(List.of(found));
        MainActivity main = login("driver", "driver123");
        grantLocation();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        click(main, R.id.main_call);
        assertEquals(main.getString(R.string.main_call), alert());
        alertOk();
        return main;
    }

    @Test
    @Config(shadows = ShadowDeviceGeocoder.class)
    public void emergencyCallSendsThePositionAndItsAddress() throws Exception {
        // With one address found, the call posts an accident for WB1001 with that address line and
        // the fix, sets its state to A, and starts MainActivity.
        Address address = new Address(Locale.KOREA);
        address.setAddressLine(0, "충청남도 서산시 지곡면 무장리 5");
        MainActivity main = callFrom(36.95, 126.42, address);
        assertEquals(main.getString(R.string.accident_call), alert());
        alertOk();

        JSONObject called = waybill("WB1001");
        assertEquals("A", called.getString("waybill_state"));
        JSONObject accident = called.getJSONArray("accidents").getJSONObject(0);
        assertEquals("충청남도 서산시 지곡면 무장리 5", accident.getString("accident_location"));
        assertEquals("126.42", accident.getString("longitude"));
        assertEquals("36.95", accident.getString("latitude"));
        follow(main, MainActivity.class);
    }

    @Test
    @Config(shadows = ShadowDeviceGeocoder.class)
    public void emergencyCallReadsTheRetriedLookup() throws Exception {
        Address address = new Address(Locale.KOREA);
        address.setAddressLine(0, "충청남도 서산시 운산면 7");
        // misses 1 makes the first lookup return nothing. The call still succeeds with the address
        // from a later lookup, so the lookup is tried again.
        ShadowDeviceGeocoder.misses = 1;
        MainActivity main = callFrom(36.95, 126.42, address);
        assertEquals(main.getString(R.string.accident_call), alert());
        assertEquals("충청남도 서산시 운산면 7",
                waybill("WB1001").getJSONArray("accidents").getJSONObject(0).getString("accident_location"));
    }

    @Test
    @Config(shadows = ShadowDeviceGeocoder.class)
    public void emergencyCallWithoutAnAddressAlerts() throws Exception {
        // With no address at all, the failure alert shows, no accident is stored and the screen
        // stays open.
        MainActivity main = callFrom(36.95, 126.42);
        assertEquals(main.getString(R.string.accident_call_failde), alert());
        assertEquals(0, waybill("WB1001").getJSONArray("accidents").length());
        assertFalse(main.isFinishing());
        alertOk();

        // A second call must not register another location listener, so the listener count is
        // taken before the call and compared after it.
        ShadowLocationManager locations = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        int listening = locations.getLocationUpdateListeners().size();
        click(main, R.id.main_call);
        alertOk();
        assertEquals(main.getString(R.string.accident_call_failde), alert());
        assertEquals(listening, locations.getLocationUpdateListeners().size());

        // An empty permission result afterwards must not post an accident either.
        main.onRequestPermissionsResult(ConfigURL.APP_PERMISSION_LOCATION, new String[0], new int[0]);
        idle();
        assertEquals(0, waybill("WB1001").getJSONArray("accidents").length());
    }

    @Test
    public void transitRecordListsOnlyFinishedWaybills() throws Exception {
        login("driver2", "driver234");
        // Three waybills: one finished, one finished and then deleted, and one still waiting. Only
        // the first belongs in the record; the deleted one must be left out even though its state
        // is D.
        String finished = ownWaitingWaybill();
        post("appChangeStateWB", "waybill_code=" + finished + "&waybill_state=D");
        String deleted = ownWaitingWaybill();
        post("appChangeStateWB", "waybill_code=" + deleted + "&waybill_state=D");
        post("appDelWB", "waybill_code=" + deleted);
        ownWaitingWaybill();

        Activity record = Robolectric.buildActivity(TransitRecordActivity.class).setup().get();
        idle();
        assertEquals(List.of(finished), rows(record));
        // No alert may show, so loading the record raised no error.
        assertNull(alert());
    }
}
