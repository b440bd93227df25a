/*
 * Holds the keys used to store form, transport, waybill and user values, along with static helpers
 * that read and write strings and booleans. The helpers go through the app's default
 * SharedPreferences file. Writes use commit, so each value is on disk before the put call returns.
 */
package cknb.seosan.city.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preference {

    /**
     * Key names for the organisation, representative, manager and route fields. They are passed as
     * the key argument to the helpers below.
     */
    public static final String SECTOR = "sector";
    public static final String CATEGORY = "category";
    public static final String ORG_NAME = "org_name";
    public static final String ADDRESS = "address";
    public static final String ADDRESS_DETAIL = "address_detail";
    public static final String REP_NAME = "rep_name";
    public static final String REP_CELLPHONE = "rep_cellphone";
    public static final String MANAGER_NAME = "manager_name";
    public static final String MANAGER_CELLPHONE = "manager_cellphone";
    public static final String START_LOCATION = "start_location";
    public static final String START_LOCATION_DETAIL = "start_location_detail";
    public static final String END_LOCATION = "end_location";
    public static final String END_LOCATION_DETAIL = "end_location_detail";

    public static final String TRANS_ORG_NAME = "trans_org_name";
    public static final String TRANS_NAME = "trans_name";
    public static final String TRANS_CELLPHONE = "trans_cellphone";
    public static final String CAPACITY = "capacity";

    /**
     * Keys for the chemical and waybill values, including the waybill's sequence and state.
     */
    public static final String CHEMICAL_SEQ = "chemical_seq";
    public static final String CHEMICAL_NAME = "chemical_name";
    public static final String WAYBILL_CODE = "waybill_code";
    public static final String WAYBILL_STATE = "waybill_state";

    public static final String USER_SEQ = "user_seq";
    public static final String WAYBILL_SEQ = "waybill_seq";
    public static final String GPS_SERVICE_AGREEMENT = "gps_service_agreement";

    public static final String PASSWORD = "password";

    //---------------------------------------------------------------------
    // SharePreference Function
    //---------------------------------------------------------------------
    // Important : Preference Name is not used.
    public static void putSharePrefrerenceStringData(Context context, String key, String value) {
        // A new editor is opened on each call, so every put is its own separate write.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        // commit runs synchronously on the calling thread and returns a success flag, which is
        // ignored here.
        editor.commit();
    }

    public static void putSharePrefrerenceBooleanData(Context context, String key, boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getSharePrefrerenceBooleanData(Context context, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as false, so an absent value cannot be told apart from a stored
        // false.
        boolean value = pref.getBoolean(key, false);

        return value;
    }
    public static String getSharePrefrerenceStringData(Context context, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key returns an empty string rather than null, so callers never need a null
        // check.
        String value = pref.getString(key, "");

        return value;
    }
}
