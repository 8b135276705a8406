/*
 * Reads one location in the constructor and never updates it: the GPS provider's last known fix
 * when GPS is enabled, else the network provider's when that is enabled. It also publishes whether
 * GPS is on in ClsDeclaration.misGPSEnabled. With no fix the getters return 0.0, so canGetLocation
 * alone does not prove a location was found.
 */
package org.pridefen.midh;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * Last known location of the device, from the GPS provider or else the network provider.
 */
public class GPSTracker {
	private final Context mContext;
	private boolean canGetLocation;
	private Location location;

	public GPSTracker(Context context) {
		mContext = context;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			ClsDeclaration.misGPSEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			canGetLocation = ClsDeclaration.misGPSEnabled || isNetworkEnabled;
			if (ClsDeclaration.misGPSEnabled)
				location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// Also covers GPS enabled but holding no cached fix.
			if (location == null && isNetworkEnabled)
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			// A missing location permission lands here, leaving location null and the getters at
			// 0.0.
			e.printStackTrace();
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return location == null ? 0.0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0.0 : location.getLongitude();
	}

	/**
	 * The address lines joined with ", "; "" when the Geocoder finds none.
	 */
	public String getCompleteAddressString(double latitude, double longitude) {
		StringBuilder address = new StringBuilder();
		try {
			List<Address> found = new Geocoder(mContext, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
			if (found != null && !found.isEmpty()) {
				// The last line index is inclusive; an address with no lines reports -1, which
				// leaves the text empty.
				for (int i = 0; i <= found.get(0).getMaxAddressLineIndex(); i++)
					address.append(i == 0 ? "" : ", ").append(found.get(0).getAddressLine(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return address.toString();
	}
}
