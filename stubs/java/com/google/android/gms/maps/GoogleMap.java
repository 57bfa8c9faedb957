// Stand-in for Google Maps (a renderer that is not rebuilt here): keeps the markers on the map and
// where the camera looks, and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	private final UiSettings mUiSettings = new UiSettings();
	final List<Marker> markers = new ArrayList<Marker>();
	LatLng cameraTarget;
	float cameraZoom;

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public Marker addMarker(final MarkerOptions options) {
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}

	/**
	 * Sets the camera at once, unlike Google Maps, which animates.
	 */
	public void animateCamera(final CameraUpdate update) {
		cameraTarget = update.target;
		cameraZoom = update.zoom;
	}
}
