// Stand-in for Google Maps (a renderer that is not rebuilt here): a marker on the map it was
// added to, until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final List<Marker> mMarkers;
	private final LatLng mPosition;
	final BitmapDescriptor icon;

	public Marker(final List<Marker> markers, final MarkerOptions options) {
		mMarkers = markers;
		mPosition = options.position;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void remove() {
		mMarkers.remove(this);
	}
}
