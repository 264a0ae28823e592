// Stand-in for Google Play services (maps): screen point to position by Web Mercator, 256 x 2^zoom
// pixels for the whole world, the camera target at the centre of the map view, the map turned by
// the camera's bearing.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
	private final CameraPosition camera;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	public LatLng fromScreenLocation(Point point) {
		double world = 256 * Math.pow(2, camera.zoom);
		double sinLat = Math.sin(Math.toRadians(camera.target.latitude));
		double dx = point.x - width / 2.0;
		double dy = point.y - height / 2.0;
		double cos = Math.cos(Math.toRadians(camera.bearing));
		double sin = Math.sin(Math.toRadians(camera.bearing));
		double x = (camera.target.longitude + 180) / 360 * world + dx * cos - dy * sin;
		double y = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * world + dx * sin + dy * cos;
		double lng = x / world * 360 - 180;
		lng = ((lng + 180) % 360 + 360) % 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
		return new LatLng(lat, lng);
	}
}
