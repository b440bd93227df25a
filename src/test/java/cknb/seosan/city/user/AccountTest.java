/*
 * Robolectric tests that drive the account screens end to end: login, the terms screen and its web
 * pages, the address picker, sign-up and editing one's own profile. Each test builds real
 * activities, types into fields and clicks buttons through helpers inherited from AppTestCase. It
 * then checks the dialog text, the next started activity or the stored preferences. The expected
 * names, IDs and waybill codes are fixture accounts the tests run against, so the tests fail if
 * that data changes.
 */
package cknb.seosan.city.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import cknb.seosan.city.AppTestCase;
import cknb.seosan.city.R;
import cknb.seosan.city.main.MainActivity;
import cknb.seosan.city.main.menu.InformationActivity;
import cknb.seosan.city.main.menu.InformationUpdateActivity;
import cknb.seosan.city.utils.Preference;
import cknb.seosan.city.webview.AddressActivity;
import cknb.seosan.city.webview.TermWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountTest extends AppTestCase {

    @Test
    public void loginStoresTheProfileAndListsTheCompanysWaybills() {
        // The company fixture account must come back with category 기업체, a greeting built from its
        // name, and exactly one waybill row, WB1001.
        MainActivity main = login("company", "company123");
        assertEquals("기업체", Preference.getSharePrefrerenceStringData(main, Preference.CATEGORY));
        assertEquals("서산화학님.", text(main, R.id.main_name));
        assertEquals(java.util.List.of("WB1001"), rows(main));
    }

    @Test
    public void loginAlertsAnEmptyFieldAndAWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Only the ID is filled, so the first click must be refused with the empty-field message
        // before any password check happens.
        type(login, R.id.login_id, "company");
        click(login, R.id.login_btn);
        assertEquals(login.getString(R.string.login_check1), alert());
        alertOk();

        // The ID typed above is kept, so this click reaches the password check; null from
        // getNextStartedActivity shows a failed login stays on this screen.
        type(login, R.id.login_pw, "wrong");
        click(login, R.id.login_btn);
        assertEquals(login.getString(R.string.login_check2), alert());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void termsNeedAllThreeBoxesAndOpenTheirPages() {
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        // Two of the three boxes are checked, so the next button must refuse with the agree-to-all
        // message and start nothing.
        click(terms, R.id.check1);
        click(terms, R.id.check2);
        click(terms, R.id.btn_next);
        assertEquals("이용약관에 모두 동의해주세요.", alert());
        assertNull(shadowOf(terms).getNextStartedActivity());
        alertOk();

        int[] images = {R.id.terms1, R.id.terms2, R.id.terms3};
        // The images do not open pages in order: terms2 opens page "3" and terms3 opens page "2",
        // so the pairs are checked index by index.
        String[] pages = {"1", "3", "2"};
        for (int i = 0; i < 3; i++) {
            click(terms, images[i]);
            assertEquals(pages[i], shadowOf(terms).getNextStartedActivity().getStringExtra("terms"));
        }
        // Boxes 1 and 2 are still checked from above, so checking box 3 alone completes the set
        // and lets the next button move to sign-up.
        click(terms, R.id.check3);
        click(terms, R.id.btn_next);
        follow(terms, MemberActivity.class);
        click(terms, R.id.btn_close);
        follow(terms, LoginActivity.class);
    }

    @Test
    public void termPageLoadsTheServedPageItsExtraPicks() throws Exception {
        // The "terms" extra picks the page number, so "3" must load terms3.jsp, whose content
        // carries the privacy-policy title.
        TermWebActivity page = Robolectric.buildActivity(TermWebActivity.class,
                new android.content.Intent().putExtra("terms", "3")).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("https://service.example/landing/city/terms3.jsp", url);
        assertTrue(request(url, null).contains("개인정보 처리방침"));
    }

    @Test
    public void addressPageHandsTheChosenAddressBack() throws Exception {
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class).setup().get();
        WebView webView = address.findViewById(R.id.webView);
        String page = request(shadowOf(webView).getLastLoadedUrl(), null);
        // The served page must define the function the activity triggers and call the SeosanApp
        // bridge, which carries the picked address back into the app.
        assertTrue(page.contains("function sample2_execDaumPostcode()") && page.contains("SeosanApp.processDATA("));

        // Picking an address must finish the activity with RESULT_OK and the address in the "data"
        // extra.
        choose(address, "충청남도 서산시 관아문길 1");
        assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());
        assertEquals("충청남도 서산시 관아문길 1", shadowOf(address).getResultIntent().getStringExtra("data"));
        assertTrue(address.isFinishing());
    }

    @Test
    public void signUpChecksTheIdAndCodeThenRegisters() throws Exception {
        MemberActivity member = Robolectric.buildActivity(MemberActivity.class).setup().get();
        // Sign-up checks are ordered: finishing before an ID check is refused first; "driver" is
        // taken and gives id_check_N, while "newdriver" is free.
        click(member, R.id.btn_end);
        assertEquals(member.getString(R.string.not_id_check), alert());
        alertOk();

        type(member, R.id.edit_id, "driver");
        click(member, R.id.btn_id_check);
        assertEquals(member.getString(R.string.id_check_N), alert());
        alertOk();
        type(member, R.id.edit_id, "newdriver");
        click(member, R.id.btn_id_check);
        assertEquals(member.getString(R.string.id_check_Y), alert());
        alertOk();
        click(member, R.id.btn_end);
        assertEquals(member.getString(R.string.not_con_check), alert());
        alertOk();

        // Confirming before a code was requested gives cno_get; requesting one stores the
        // six-digit code in member.cno.
        click(member, R.id.btn_auth_ok);
        assertEquals(member.getString(R.string.cno_get), alert());
        alertOk();
        type(member, R.id.edit_phone_number, "010-9999-0000");
        click(member, R.id.btn_auth_get);
        assertEquals(member.getString(R.string.cno_check), alert());
        alertOk();
        assertTrue(member.cno.matches("\\d{6}"));
        // This picks a code that is sure to be wrong: "111111" when the real code is "000000",
        // else "000000".
        type(member, R.id.edit_cno_number, member.cno.equals("000000") ? "111111" : "000000");
        click(member, R.id.btn_auth_ok);
        assertEquals(member.getString(R.string.cno_check_N), alert());
        alertOk();
        type(member, R.id.edit_cno_number, member.cno);
        click(member, R.id.btn_auth_ok);
        assertEquals(member.getString(R.string.cno_check_Y), alert());
        alertOk();

        type(member, R.id.edit_pw, "pw1234");
        type(member, R.id.edit_pw_check, "pw1234");
        type(member, R.id.edit_company, "새운수");
        type(member, R.id.edit_sector, "화물운송업");
        type(member, R.id.edit_rep, "오대표");
        type(member, R.id.edit_rep_number, "010-2222-1111");
        type(member, R.id.edit_m_name, "정기사");
        type(member, R.id.edit_detail_address, "3층");
        // Every text field is filled, but the address is still empty, so the form is refused with
        // all_info.
        click(member, R.id.btn_end);
        assertEquals(member.getString(R.string.all_info), alert());
        alertOk();

        searchAddress(member, R.id.btn_addr_search, "충청남도 서산시 해미면 1");
        assertEquals("충청남도 서산시 해미면 1", text(member, R.id.edit_address));
        // A mismatched confirmation is refused with pw_check even when everything else is
        // complete.
        type(member, R.id.edit_pw_check, "pw9999");
        click(member, R.id.btn_end);
        assertEquals(member.getString(R.string.pw_check), alert());
        alertOk();

        type(member, R.id.edit_pw_check, "pw1234");
        // Editing the ID after a passed check voids that check, so the form asks for a new ID
        // check before it can register.
        type(member, R.id.edit_id, "newdriver2");
        click(member, R.id.btn_end);
        assertEquals(member.getString(R.string.not_id_check), alert());
        alertOk();
        click(member, R.id.btn_id_check);
        assertEquals(member.getString(R.string.id_check_Y), alert());
        alertOk();
        click(member, R.id.btn_end);
        assertEquals(member.getString(R.string.member_success), alert());
        alertOk();
        follow(member, LoginActivity.class);

        // The new account must log in with its password and be stored as 운송자, greeted by the name
        // typed as edit_m_name.
        MainActivity main = login("newdriver2", "pw1234");
        assertEquals("운송자", Preference.getSharePrefrerenceStringData(main, Preference.CATEGORY));
        assertEquals("정기사님.", text(main, R.id.main_name));
    }

    @Test
    public void myInfoShowsTheProfileAndStoresItsChange() throws Exception {
        // Logging in first stores the driver's profile, which the info screen shows.
        login("driver", "driver123");
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class).setup().get();
        assertEquals("김운송", text(info, R.id.txt_manager));
        assertEquals("서해운수", text(info, R.id.txt_company));
        assertEquals("충청남도 서산시 읍내동 200", text(info, R.id.txt_address));

        click(info, R.id.btn_change);
        InformationUpdateActivity update = follow(info, InformationUpdateActivity.class);
        type(update, R.id.txt_pw, "new123");
        // The two password fields differ, so the change is refused with pw_check and the screen
        // stays open.
        type(update, R.id.txt_pw_check, "new124");
        click(update, R.id.btn_change);
        assertEquals(update.getString(R.string.pw_check), alert());
        alertOk();

        type(update, R.id.txt_pw_check, "new123");
        type(update, R.id.txt_company, "서해물류");
        searchAddress(update, R.id.btn_address, "충청남도 서산시 석남동 7");
        click(update, R.id.btn_change);
        assertEquals(update.getString(R.string.update_success), alert());
        alertOk();
        assertTrue(update.isFinishing());

        // A fresh info screen must show the saved company and address, and logging in directly
        // with the new password must return state "Y".
        info = Robolectric.buildActivity(InformationActivity.class).setup().get();
        assertEquals("서해물류", text(info, R.id.txt_company));
        assertEquals("충청남도 서산시 석남동 7", text(info, R.id.txt_address));
        assertEquals("Y", post("appLogin", "user_id=driver&password=new123").getString("state"));
    }
}
