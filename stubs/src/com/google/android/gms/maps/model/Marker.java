// Stand-in for Google Play services (maps): a marker on the map, kept as its title, icon and position.
package com.google.android.gms.maps.model;

public final class Marker {
	private LatLng position;
	private String title;
	private BitmapDescriptor icon;

	public Marker(LatLng position) {
		this.position = position;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}
}
