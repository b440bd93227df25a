package cknb.seosan.city;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's geocoder: Robolectric's answers nothing to a new Geocoder. It gives
 * every lookup the addresses that the test set, once the set misses have found nothing.
 */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {

    public static final List<Address> addresses = new ArrayList<>();
    /** How many lookups, from the next, find nothing. */
    public static int misses;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        if (misses > 0) {
            misses--;
            return new ArrayList<>();
        }
        return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
    }
}
