// Stand-in for Google Maps (a renderer that is not rebuilt here): the fragment shows a plain
// view and hands out a GoogleMap that keeps its markers and camera target.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(Color.rgb(200, 230, 201));
		return view;
	}

	/**
	 * Never null here; Google Maps may return null.
	 */
	public GoogleMap getMap() {
		return mMap;
	}
}
