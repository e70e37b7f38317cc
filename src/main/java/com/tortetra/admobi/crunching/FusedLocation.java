package com.tortetra.admobi.crunching;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Finds where the device was last seen, from the location providers' last known fixes.
 */
public class FusedLocation {

    private final LocationManager locationManager;

    public FusedLocation(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known location of the enabled providers, or null when none has one. */
    public Location getLastLocation() {
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                // No location permission for this provider.
            }
        }
        return newest;
    }
}
