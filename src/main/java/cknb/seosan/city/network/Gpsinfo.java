/*
 * Tracks the device location through the Android LocationManager and passes each new fix to the
 * screen that created it. The constructor calls getLocation. That method registers this object for
 * updates on the network provider, and on the GPS provider only when no last-known fix came from
 * the network. Both are delivered on the main looper. onLocationChanged overwrites the shared
 * location field, which the getters read, and stopUsingGPS unregisters the listener and drops the
 * context and manager.
 */
package cknb.seosan.city.network;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import cknb.seosan.city.transit.start.TransitCreateResultActivity;
import cknb.seosan.city.transit.startWait.TransStartCheckActivity;
import cknb.seosan.city.utils.PrintLog;

public class Gpsinfo implements LocationListener {
    private Context mContext;
    protected LocationManager locationManager;
    /**
     * gpsEnabled is set by getLocation, and gpsAvailable only by the two isGps checks.
     * isGpsNetworkEnabled also rewrites networkEnabled, which getGPSLocation reads.
     */
    boolean gpsEnabled = false;
    boolean gpsAvailable = false;
    boolean networkEnabled = false;
    /**
     * Last fix from getLastKnownLocation or onLocationChanged. While it is null the coordinate
     * getters return the cached values, which are 0.0 if never set.
     */
    Location location;
    double latitude;
    double longitude;
    /**
     * Zero distance means updates are gated only by time, and MIN_TIME_BW_UPDATES is 60000 ms, so
     * updates are asked for about once a minute.
     */
    private final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;
    private final long MIN_TIME_BW_UPDATES = 60000 * 1; //1min


    public Gpsinfo(Context context) {
        this.mContext = context;
        getLocation();

    }

    /**
     * Re-reads the last-known fix without registering anything. It tries the network provider
     * first and falls back to GPS only when that gave null. A SecurityException is logged and
     * leaves location unchanged.
     */
    public Location getGPSLocation(Context mContext) {
        try {
            if(networkEnabled){
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if(location ==  null){
                if(gpsEnabled){
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }
            if(location == null) {
                location = null;
            }
        }
            catch (SecurityException e){
                e.printStackTrace();
        }
        return location;
    }

    public double getLatitude(){
        if(location != null){
            latitude = location.getLatitude();
        }
        return latitude;
    }
    public Location getLocation(){
        try{
            // After stopUsingGPS mContext is null, so this line throws NullPointerException; the
            // outer catch logs it and the old location is returned.
            locationManager = (LocationManager)mContext.getSystemService(mContext.LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if(!gpsEnabled && !networkEnabled){

            }else {
                if(networkEnabled){
                    // Without location permission requestLocationUpdates throws SecurityException,
                    // which is swallowed silently, so the network step yields nothing.
                    try{
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES,
                                this,  Looper.getMainLooper());
                        if(locationManager != null){
                            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                        if(location!=null){
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }catch (SecurityException e){
                    }
                }
                if(gpsEnabled){
                    // GPS is only a fallback: if the network provider already gave a last-known
                    // fix, no GPS updates are requested at all.
                    if(location ==null){
                        try{
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                    MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES,
                                    this,  Looper.getMainLooper());
                            PrintLog.PrintDebug("GPS Enabled", "GPS Enabled");
                            if(locationManager != null){
                                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                if(location!=null){
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                }
                            }
                        }catch(SecurityException e){
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return location;
    }
    public double getLongitude(){
        if(location !=null){
            longitude = location.getLongitude();
        }
        return longitude;
    }

    /**
     * Re-fetches the LocationManager each call to reflect current settings. Unlike getLocation, a
     * call after stopUsingGPS lets the NullPointerException escape.
     */
    public boolean isGpsEnabled(){
        locationManager = (LocationManager)mContext.getSystemService(mContext.LOCATION_SERVICE);
        gpsAvailable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gpsAvailable;
    }

    /**
     * True only when both providers are on, and it also updates networkEnabled for getGPSLocation.
     */
    public boolean isGpsNetworkEnabled(){
        locationManager = (LocationManager)mContext.getSystemService(mContext.LOCATION_SERVICE);
        gpsAvailable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return (gpsAvailable && networkEnabled);
    }


    /**
     * After this no further traces are sent; only the coordinate getters still work on the cached
     * values.
     */
    public void stopUsingGPS(){
    if(locationManager != null){
        locationManager.removeUpdates(Gpsinfo.this);
            PrintLog.PrintDebug("Gps Stop");
        }
        this.mContext=null;
        this.locationManager=null;
    }

	/**
	 * sendTrace takes longitude first, then latitude.
	 */
	@Override
	public void onLocationChanged(Location location) {
        // Only the two activity types below send the new coordinates as a trace. Any
        // other context just stores the fix.
        this.location = location;
        PrintLog.PrintDebug("Nettttt", this.location.toString());

        //위도, 경도 값을 각 액티비티에 넘겨주어서 이동경로를 서버에 전송한다.
        if(mContext instanceof TransitCreateResultActivity)
		{            ((TransitCreateResultActivity)mContext).sendTrace(location.getLongitude(), location.getLatitude());
		}
        else if(mContext instanceof TransStartCheckActivity)
        {
            ((TransStartCheckActivity)mContext).sendTrace(location.getLongitude(), location.getLatitude());
        }

	}

    @Override
    public void onProviderDisabled(String provider) {
        PrintLog.PrintDebug("onProviderDisabled", "gps Disabled");
    }
    @Override
    public void onProviderEnabled(String provider) {
        PrintLog.PrintDebug("onProviderEnabled", "gps enabled");
    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
