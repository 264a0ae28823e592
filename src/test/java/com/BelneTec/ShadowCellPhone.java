package com.BelneTec;

import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The device's part of the cell lookup: Robolectric gives no neighbouring cells, this gives none as a list. */
@Implements(TelephonyManager.class)
public class ShadowCellPhone extends ShadowTelephonyManager {
	static List<NeighboringCellInfo> neighbours = new ArrayList<>();

	@Implementation
	protected List<NeighboringCellInfo> getNeighboringCellInfo() {
		return neighbours;
	}
}
