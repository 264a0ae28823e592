// Stand-in for Google Play services (maps): a map fragment whose view is a plain map area of one colour;
// no tiles are fetched or drawn.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		view.setBackgroundColor(0xFFB8D8A8);
		return view;
	}

	/** The map once the fragment's view exists, else null. */
	public final GoogleMap getMap() {
		if (map == null && getView() != null) {
			map = new GoogleMap(getView());
		}
		return map;
	}
}
