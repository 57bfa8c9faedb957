// Stand-in for Google Maps (a renderer that is not rebuilt here): a marker's look.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final float hue;

	BitmapDescriptor(final float hue) {
		this.hue = hue;
	}
}
