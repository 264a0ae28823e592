package com.BelneTec;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.google.android.gms.maps.model.Marker;

import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs the app at the position given as -Dlat and -Dlng until the
 * loading list has finished and the fog is drawn, prints the toasts and the markers, and saves the
 * last drawn screen to target/screen.png. -Dcell=mcc,mnc,cid,lac puts the device in that GSM cell.
 * Not a test: the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = ShadowCellPhone.class)
public class StartApp {
	@Test
	public void run() throws Exception {
		// The app prints the stack traces of its expected misses (files not made yet) here.
		System.setErr(new PrintStream(new FileOutputStream("target/app-err.log")));
		AppRun.locate(Double.parseDouble(System.getProperty("lat", "25.0330")), Double.parseDouble(System.getProperty("lng", "121.5654")));
		if (System.getProperty("cell") != null) {
			String[] c = System.getProperty("cell").split(",");
			TelephonyManager tm = (TelephonyManager) AppRun.app().getSystemService(Context.TELEPHONY_SERVICE);
			shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
			shadowOf(tm).setNetworkOperator(String.format("%03d%02d", Integer.parseInt(c[0]), Integer.parseInt(c[1])));
			GsmCellLocation cell = new GsmCellLocation();
			cell.setLacAndCid(Integer.parseInt(c[3]), Integer.parseInt(c[2]));
			shadowOf(tm).setCellLocation(cell);
		}
		MainActivity ac = AppRun.start();
		AppRun.untilFog();
		// The poll reads the cell thread's position every 5 s.
		if (System.getProperty("cell") != null) {
			AppRun.until(() -> ac.markerGsmNow != null, 15000);
		}
		for (int i = 0; i < 30; i++) {
			AppRun.frame();
		}
		System.out.println("toasts shown: " + AppRun.toasts);
		System.out.println("loading list done: flagGame " + CGV.flagGame + ", camera " + CGV.map.getCameraPosition().target + " zoom " + CGV.map.getCameraPosition().zoom);
		for (Marker m : new Marker[] {ac.markerNetNow, ac.markerGPSNow, ac.markerGsmNow}) {
			if (m != null) {
				System.out.println("marker " + m.getTitle() + " at " + m.getPosition());
			}
		}
		try (FileOutputStream os = new FileOutputStream("target/screen.png")) {
			AppRun.screen.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("screen saved to target/screen.png");
	}
}
