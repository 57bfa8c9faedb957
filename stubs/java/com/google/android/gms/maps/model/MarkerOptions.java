// Stand-in for Google Maps (a renderer that is not rebuilt here): what a new marker is to be.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	LatLng position;
	BitmapDescriptor icon;

	public MarkerOptions position(final LatLng latLng) {
		position = latLng;
		return this;
	}

	public MarkerOptions icon(final BitmapDescriptor descriptor) {
		icon = descriptor;
		return this;
	}
}
