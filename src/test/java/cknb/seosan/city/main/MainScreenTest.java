/*
 * Drives the main screen after sign-in through the AppTestCase helpers. It checks which waybills
 * and buttons a transporter and a company see, and how a refresh after backend changes alters
 * them. It also checks that the menu drawer opens its two screens and closes on Back, and that two
 * Back presses leave only after the toast. Backend state is changed by posting to the app's
 * endpoints directly, and the screen is then refreshed with its main button.
 */
package cknb.seosan.city.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import cknb.seosan.city.AppTestCase;
import cknb.seosan.city.R;
import cknb.seosan.city.ShadowTextToast;
import cknb.seosan.city.main.menu.InformationActivity;
import cknb.seosan.city.main.menu.TransitRecordActivity;
import cknb.seosan.city.transit.info.TransitInfoSearchActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestCase {

    /**
     * Sends only the key-down event, then runs the main looper, so posted work such as the toast
     * or finish takes effect before the caller asserts.
     */
    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static int visibility(MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void transporterListsItsOpenWaybillsWithTheirButtons() throws Exception {
        // driver starts with the single open waybill WB1001 from the seed data. With it listed,
        // the end and call buttons show and the start and transit buttons stay hidden.
        MainActivity main = login("driver", "driver123");
        assertEquals(List.of("WB1001"), rows(main));
        assertEquals(View.VISIBLE, visibility(main, R.id.end_btn));
        assertEquals(View.VISIBLE, visibility(main, R.id.main_call));
        assertEquals(View.GONE, visibility(main, R.id.start_btn));
        assertEquals(View.GONE, visibility(main, R.id.transit_btn));

        // Adds three waybills: WB1002 assigned to transporter 2, one created and then set to state
        // D, and one created and then deleted. Only WB1002 should join the list after the refresh.
        post("appMatchTrans", "waybill_code=WB1002&transporter_seq=2");
        String form = "org_seq=2&org_name=김운송&chemical_name=톨루엔&chemical_seq=4&capacity=1톤&start_location=서산"
                + "&start_location_detail=가&end_location=당진&end_location_detail=나";
        String done = post("appRegWaybillbyTrans", form).getString("waybill_code");
        post("appChangeStateWB", "waybill_code=" + done + "&waybill_state=D");
        String deleted = post("appRegWaybillbyTrans", form).getString("waybill_code");
        post("appDelWB", "waybill_code=" + deleted);

        click(main, R.id.main_btn);
        assertEquals(List.of("WB1001", "WB1002"), rows(main));
        assertEquals(View.VISIBLE, visibility(main, R.id.start_btn));
        assertEquals(View.GONE, visibility(main, R.id.end_btn));
        assertEquals(View.GONE, visibility(main, R.id.main_call));
    }

    @Test
    public void companyListsWaybillsInTransitAndOpensTheSearch() throws Exception {
        // The company's list starts with the in-transit WB1001 only; WB1002 joins it once its
        // state is set to A below.
        MainActivity main = login("company", "company123");
        assertEquals(List.of("WB1001"), rows(main));
        assertEquals(View.GONE, visibility(main, R.id.main_menu));

        post("appChangeStateWB", "waybill_code=WB1002&waybill_state=A");
        click(main, R.id.main_btn);
        assertEquals(List.of("WB1001", "WB1002"), rows(main));

        click(main, R.id.transit_btn);
        follow(main, TransitInfoSearchActivity.class);
    }

    @Test
    public void menuDrawerOpensItsItemsAndBackClosesIt() {
        MainActivity main = login("driver", "driver123");
        View drawer = main.findViewById(R.id.fragment_drawer);
        // The drawer panel starts hidden and shows only after the menu button. Choosing an item
        // closes it again before the next screen is followed.
        assertEquals(View.GONE, drawer.getVisibility());
        assertTrue(main.findViewById(R.id.main_menu).isShown());

        click(main, R.id.main_menu);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        click(main, R.id.menu_information);
        follow(main, InformationActivity.class);
        assertEquals(View.GONE, drawer.getVisibility());

        click(main, R.id.main_menu);
        click(main, R.id.menu_transit_record);
        follow(main, TransitRecordActivity.class);

        // Back with the drawer open closes the drawer and must not finish the activity.
        click(main, R.id.main_menu);
        back(main);
        assertEquals(View.GONE, drawer.getVisibility());
        assertFalse(main.isFinishing());
    }

    @Test
    @Config(shadows = ShadowTextToast.class)
    public void backTwiceLeavesAfterTheToast() {
        // The first Back only shows the exit toast and keeps the activity; a second Back right
        // after it finishes the activity. ShadowTextToast is applied so that makeText gives the
        // toast a view.
        MainActivity main = login("driver", "driver123");
        back(main);
        assertEquals("'뒤로'버튼을 한번 더 누르시면 종료됩니다", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }
}
