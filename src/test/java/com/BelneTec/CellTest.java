/*
 * Runs the cell lookup against a local CellServer filled from stubs/server/cells.csv. It checks
 * that slot 2 of WorldFogExS's saved positions takes the position of the serving or neighbouring
 * cell, for a GSM and a CDMA phone. The finally block clears the neighbour list, stops the server
 * and drops the system property, so later tests see none of them.
 */
package com.BelneTec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.NeighboringCellInfo;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import cellserver.CellServer;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCellPhone.class)
public class CellTest {
	/**
	 * Set in the test and used by cellAt to move the device into a cell.
	 */
	TelephonyManager tm;

	@Test
	public void slot2TakesTheServersCellPositionCutTo5DecimalsForGsmAndCdma() throws Exception {
		// Port 0 lets the server take any free port, which is read back to build the property's
		// address.
		HttpServer server = CellServer.start(0, Paths.get("stubs/server/cells.csv"));
		System.setProperty("com.BelneTec.cellServer", "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			// Slot 2 is reset to -999999999, the value the first assertion expects to stay after a
			// failed lookup.
			AppRun.reset();
			tm = (TelephonyManager) AppRun.app().getSystemService(Context.TELEPHONY_SERVICE);
			shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
			shadowOf(tm).setNetworkOperator("46692");
			GsmCellLocation gsm = new GsmCellLocation();
			gsm.setLacAndCid(11300, 999);
			WorldFogExS.GetGps(AppRun.app(), true);
			// The cell thread looks the cell up every second; the server doesn't hold this one.
			cellAt(gsm, 2500);
			assertEquals(-999999999.0, WorldFogExS.m_aLatSave[2], 0);
			// The serving cell's failed lookup is cached; the neighbour is asked next.
			ShadowCellPhone.neighbours.add(new NeighboringCellInfo(-70, String.format("%04x%04x", 11300, 10022), TelephonyManager.NETWORK_TYPE_GPRS));
			cellAt(gsm, 5000);
			// Positions are compared at 1e-9, so slot 2 must hold the server's value cut to 5
			// decimals.
			assertEquals(25.04775, WorldFogExS.m_aLatSave[2], 1e-9);
			assertEquals(121.51701, WorldFogExS.m_aLngSave[2], 1e-9);

			gsm = new GsmCellLocation();
			gsm.setLacAndCid(11300, 10021);
			cellAt(gsm, 5000);
			assertEquals(25.03394, WorldFogExS.m_aLatSave[2], 1e-9);
			assertEquals(121.56446, WorldFogExS.m_aLngSave[2], 1e-9);

			shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
			shadowOf(tm).setNetworkOperator("310004");
			CdmaCellLocation cdma = new CdmaCellLocation();
			// A CDMA cell with base station 3001, system id 4 and network id 12; its own latitude
			// and longitude fields are zero.
			cdma.setCellLocationData(3001, 0, 0, 4, 12);
			cellAt(cdma, 5000);
			assertEquals(40.68924, WorldFogExS.m_aLatSave[2], 1e-9);
			assertEquals(-74.04450, WorldFogExS.m_aLngSave[2], 1e-9);
		} finally {
			ShadowCellPhone.neighbours.clear();
			server.stop(0);
			System.clearProperty("com.BelneTec.cellServer");
		}
	}

	/** Puts the device in the cell and waits until slot 2 changes, or ms pass. */
	void cellAt(CellLocation cell, int ms) throws InterruptedException {
		// The latitude before the move is the value the loop waits to see change.
		double lat = WorldFogExS.m_aLatSave[2];
		shadowOf(tm).setCellLocation(cell);
		// Polls every 50 ms; on timeout it just returns, and the caller's assertion then fails if
		// the slot never changed.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end && lat == WorldFogExS.m_aLatSave[2];) {
			Thread.sleep(50);
		}
	}
}
