/*
 * Gives a best-effort last known location without requesting updates. It checks for fine or coarse
 * permission, asks the GPS and network providers, and keeps the newer fix. An error from one
 * provider counts as no fix from that provider rather than failing the call.
 */
package kr.evmeza.santa.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import kr.evmeza.santa.log.MLog;

public class LocationService {

    /**
     * The most recent last known GPS or network location, or null without location permission.
     */
    public static Location getLastKnownLocation(Context context) {
        // Either permission is enough; with neither, no provider is queried.
        if (!isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location gps = getLastKnownLocation(lm, LocationManager.GPS_PROVIDER);
        Location network = getLastKnownLocation(lm, LocationManager.NETWORK_PROVIDER);
        if (gps == null) {
            return network;
        }
        if (network == null) {
            return gps;
        }
        // Ties go to GPS; getTime is the fix's wall-clock time, so a GPS fix at 1000 beats a
        // network fix at 900.
        return gps.getTime() >= network.getTime() ? gps : network;
    }

    private static Location getLastKnownLocation(LocationManager lm, String provider) {
        try {
            return lm.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            MLog.d("Failed to read the last known location from " + provider + ": " + e);
            return null;
        }
    }

    private static boolean isGranted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
