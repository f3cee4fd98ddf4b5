/*
 * Looks for a last known location on the enabled providers and geocodes it to one address,
 * returning that address's locality. Every path that cannot produce a locality, including a failed
 * geocoder, returns "".
 */
package app.intermodal.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;

/**
 * Gives the city of the last known location, or an empty string when it is unknown.
 */
public final class LocationUtils {

    private LocationUtils() {
    }

    public static String getLocation(Context context) {
        // Either coarse or fine permission is enough; with neither, it returns before touching the
        // location service.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return "";
        }
        Location location = null;
        // Providers are tried in the order returned, and the first non-null location wins; if none
        // has one, location stays null.
        for (String provider : manager.getProviders(true)) {
            location = manager.getLastKnownLocation(provider);
            if (location != null) {
                break;
            }
        }
        if (location == null || !Geocoder.isPresent()) {
            return "";
        }
        try {
            List<Address> addresses = new Geocoder(context)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                return addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            Logger.d("getLocation", e);
        }
        return "";
    }
}
