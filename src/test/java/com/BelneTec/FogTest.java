/*
 * Starts the app on an mdpi 480 by 800 screen and reads the fog buffer at the screen's centre. It
 * checks which cells are cleared at zoom 15 and 10, that zoom 19 is pulled back to 18, and that a
 * bearing is turned back to 0. It also checks which labels are drawn at zoom 10 and 9.
 */
package com.BelneTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class FogTest {
	@After
	public void tearDown() {
		AppRun.stop();
	}

	/** The fog buffer's value at the screen's centre, moved by dx screen pixels. */
	static int fog(MainActivity ac, int dx) {
		// The buffer is read at half resolution, 240 columns at row 200; for example dx 150 lands
		// at column (240 + 150) / 2 = 195.
		return ac._m_nBuf[400 / 2 * 240 + (240 + dx) / 2];
	}

	static void zoomTo(MainActivity ac, LatLng target, float zoom) {
		CGV.map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
		// Waits for the activity's own record of the camera, not the map's, so the fog has been
		// worked out for the move.
		AppRun.until(() -> ac.vt0.cpPre.zoom == zoom, 5000);
	}

	/**
	 * Half a cell past a 1/640 degree line on each axis, the centre of one cell.
	 */
	static final LatLng FIX = new LatLng(25 + 10.5 / 640, 121 + 20.5 / 640);

	/** Starts the app with a fix, waits for the fog and zooms to 15 on the fix. */
	static MainActivity startAtZoom15() {
		AppRun.locate(FIX.latitude, FIX.longitude);
		MainActivity ac = AppRun.start();
		AppRun.untilFog();
		zoomTo(ac, FIX, 15);
		return ac;
	}

	@Test
	public void fogClearsVisitedCellsAtZoom15PullsZoom19BackTo18AndTurnsBearingBack() {
		MainActivity ac = startAtZoom15();
		// A cell is 36 px at zoom 15: the 3 x 3 around the fix is clear, 4 cells away is fog.
		assertEquals(0, fog(ac, 0));
		// dx 50 is about one cell away, inside the cleared 3 x 3; dx 150 is about four cells away.
		assertEquals(0, fog(ac, 50));
		assertEquals(0xa0000000, fog(ac, 150));

		CGV.map.moveCamera(CameraUpdateFactory.zoomTo(19));
		// The test waits for 18, not the 19 asked for.
		AppRun.until(() -> ac.vt0.cpPre.zoom == 18, 5000);
		assertEquals(18, CGV.map.getCameraPosition().zoom, 0);

		CGV.map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(FIX, 18, 0, 30)));
		// The bearing of 30 set here is awaited back at 0.
		AppRun.until(() -> CGV.map.getCameraPosition().bearing == 0, 5000);
	}

	@Test
	@Config(qualifiers = "w481dp-h800dp-mdpi")
	public void anOddScreenWidthKeepsTheFogRowsInPlace() {
		// The same checks at 481 px; fog() still reads with 240 columns, so the rows must not
		// shift.
		MainActivity ac = startAtZoom15();
		assertEquals(0, fog(ac, 0));
		assertEquals(0xa0000000, fog(ac, 150));
	}

	@Test
	public void belowZoom11AlphaFollowsVisitCountAndZoom10And9LabelTheDates() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// y and x count tenth-degree rows and columns from -90 and -180: 1150 is latitude 25.0 and
		// 3015 is longitude 121.5; area file y/100 = 11 holds this row at y%100 = 50.
		int y = 1150, x = 3015;
		byte[] area = new byte[720000];
		int[] counts = {0, 5, 1000, 5000};
		for (int i = 0; i < 4; i++) {
			// Each cell is two bytes, the hundreds and then the rest, so 1000 is stored as 10 and
			// 0, and 5000 as 50 and 0, for cells x-1 to x+2.
			area[(y % 100 * 3600 + x - 1 + i) * 2] = (byte) (counts[i] / 100);
			area[(y % 100 * 3600 + x - 1 + i) * 2 + 1] = (byte) (counts[i] % 100);
		}
		assertTrue(CGV.SaveAreaData(area, y / 100));
		// 3600 entries of 12 bytes, each three big-endian ints; entry x gets the same value at
		// offsets 0 and 8, and 1 at offset 4.
		byte[] time = new byte[43200];
		for (int k = 0; k < 3; k++) {
			int v = k == 1 ? 1 : 20261217;
			for (int b = 0; b < 4; b++) {
				time[x * 12 + k * 4 + b] = (byte) (v >> (24 - 8 * b));
			}
		}
		assertTrue(CGV.SaveTimeData(time, y));

		MainActivity ac = AppRun.start();
		AppRun.untilFog();
		// 25.05, 121.55 is the centre of cell x, so dx -73, 0, 73 and 146 fall on cells x-1 to
		// x+2, with counts 0, 5, 1000 and 5000.
		LatLng cell = new LatLng(25.05, 121.55);
		zoomTo(ac, cell, 10);
		// A tenth of a degree is 73 px at zoom 10.
		assertEquals(0xa0000000, fog(ac, -73));
		assertEquals(0x80000000, fog(ac, 0));
		assertEquals(0x60000000, fog(ac, 73));
		assertEquals(0, fog(ac, 146));
		// One more frame draws the texts that texts() then reads from the canvas.
		AppRun.frame();
		assertTrue(texts().contains("2026 12-17"));

		zoomTo(ac, cell, 9);
		AppRun.frame();
		// At zoom 9 the label is drawn as two separate texts.
		assertTrue(texts().contains("2026"));
		assertTrue(texts().contains("12-17"));
	}

	static List<String> texts() {
		List<String> texts = new ArrayList<>();
		// Collects every text drawn on the canvas of the last frame.
		for (int i = 0; i < shadowOf(AppRun.canvas).getTextHistoryCount(); i++) {
			texts.add(shadowOf(AppRun.canvas).getDrawnTextEvent(i).text);
		}
		return texts;
	}
}
