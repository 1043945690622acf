package com.ixlavex;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Última ubicación conocida del dispositivo (GPS o red), tomada al crear el objeto.
 */
public class GPSTracker {

	public Location location;
	private boolean canGetLocation = false;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (!isGPSEnabled && !isNetworkEnabled) {
			return;
		}
		canGetLocation = true;
		try {
			if (isGPSEnabled) {
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (location == null && isNetworkEnabled) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			// sin permiso de ubicación
			canGetLocation = false;
		}
	}

	// hay un proveedor de ubicación activo (location puede ser null si aún no hay una conocida)
	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return (location != null) ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return (location != null) ? location.getLongitude() : 0;
	}
}
