// Stand-in for Google Maps (a renderer that is not rebuilt here): where to move the camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng target;
	final float zoom;

	CameraUpdate(final LatLng target, final float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
