// Stand-in for Google Maps (a renderer that is not rebuilt here): the map's control settings.
package com.google.android.gms.maps;

public class UiSettings {

	boolean zoomControlsEnabled = true;

	public void setZoomControlsEnabled(final boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
