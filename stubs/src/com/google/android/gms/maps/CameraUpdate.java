// Stand-in for Google Play services (maps): a change of the camera; unset parts keep their value.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	private final LatLng target;
	private final Float zoom;
	private final CameraPosition position;

	CameraUpdate(LatLng target, Float zoom, CameraPosition position) {
		this.target = target;
		this.zoom = zoom;
		this.position = position;
	}

	CameraPosition apply(CameraPosition now) {
		if (position != null) {
			return position;
		}
		return new CameraPosition(target != null ? target : now.target, zoom != null ? zoom : now.zoom, now.tilt, now.bearing);
	}
}
