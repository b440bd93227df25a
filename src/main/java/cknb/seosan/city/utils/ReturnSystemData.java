/*
 * Lazily created singleton that reports whether the device's active network is mobile data or
 * Wi-Fi. It queries ConnectivityManager on each call and keeps no network state between calls.
 */
package cknb.seosan.city.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ReturnSystemData {

    /**
     * volatile is required for the double-checked locking in getInstance, so that no thread can
     * see a partly constructed instance.
     */
    private static volatile ReturnSystemData singleton_instance = null;
    public static ReturnSystemData getInstance() {
        if (singleton_instance == null) {
            synchronized(ReturnSystemData.class) {
                if (singleton_instance == null) {
                    singleton_instance = new ReturnSystemData();
                }
            }
        }

        return singleton_instance;
    }


    public boolean checkNetwork(Context context){

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        Log.e("cm", manager + "");
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

        Log.e("activeNetwork", activeNetwork + "");
        boolean isMobileDataEnable;
        try {
            // When there is no active network, getActiveNetworkInfo returns null and getType
            // throws; the catch turns that case into false.
            isMobileDataEnable = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
        } catch (Exception ex) {
            isMobileDataEnable = false;
        }

        boolean isWifiEnable;
        try {
            isWifiEnable = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception ex) {
            isWifiEnable = false;
        }

        // Only mobile or Wi-Fi count as connected, so any other active network type, such as
        // Ethernet, returns false.
        boolean isConnect = isMobileDataEnable || isWifiEnable;
        Log.e("response", isConnect+ "");

        return isConnect;
    }
}
