/*
 * Drives WorldFogExS.GetGps with fixes and reads back the saved files. It checks the 3 x 3 cells
 * around a fix, the cells on the line to a second fix, the point kept for the next start, and the
 * tile's day count. It also checks the poll back-off when there is no new fix, and that the cell
 * thread ends when the service is destroyed.
 */
package com.BelneTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
	@Test
	public void fixesMarkTheirCellsTheLineBetweenThemAndANewDay() throws Exception {
		AppRun.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ServiceController<WorldFogExS> ctl = Robolectric.buildService(WorldFogExS.class).create().startCommand(0, 1);
		WorldFogExS service = ctl.get();
		double lat = 25 + 10.5 / 640, lng = 121 + 20.5 / 640;
		// Cells are 1/640 of a degree, counted from -90 and -180; the fix sits at the centre of
		// cell x, y.
		int y = (int) ((lat + 90) * 640), x = (int) ((lng + 180) * 640);
		AppRun.locate(lat, lng);
		assertTrue(WorldFogExS.GetGps(service, true));
		for (int dy = -1; dy <= 1; dy++) {
			for (int dx = -1; dx <= 1; dx++) {
				assertTrue(visited(x + dx, y + dy));
			}
		}
		assertFalse(visited(x + 2, y));
		// x+6 is still clear after the first fix; the second fix marks it.
		assertFalse(visited(x + 6, y));
		// Zeroing the fields first shows that LoadPointPre, not a leftover value, gives back the
		// fix.
		CGV.m_latPre = CGV.m_lngPre = 0;
		CGV.LoadPointPre();
		assertEquals(lat, CGV.m_latPre, 1e-7);
		assertEquals(lng, CGV.m_lngPre, 1e-7);

		// 0.02 degrees east, within 10 minutes: the cells between are marked too.
		AppRun.locate(lat, lng + 0.02);
		WorldFogExS.GetGps(service, true);
		assertTrue(visited(x + 6, y));

		// The entry last saw an earlier day; a fix today raises its day count.
		byte[] time = new byte[43200];
		CGV.LoadTimeData(time, y / 64);
		assertEquals(1, entry(time, x, 4));
		// Byte 1 of the tile's first int is cleared, so the stored day differs from today's.
		time[x / 64 * 12 + 1] = 0;
		CGV.SaveTimeData(time, y / 64);
		// 0.0003 degrees is about 0.19 of a cell, so this fix stays in cell row y.
		AppRun.locate(lat + 0.0003, lng);
		WorldFogExS.GetGps(service, true);
		CGV.LoadTimeData(time, y / 64);
		assertEquals(2, entry(time, x, 4));
		assertEquals(WorldFogExS.nDateCheck, entry(time, x, 0));

		// No new fix: the position is not taken again, and polling backs off.
		WorldFogExS.GetGps(service, false);
		assertEquals(100000, WorldFogExS.timeGpsUpdate);

		// The service's end ends the cell-lookup thread.
		Thread cells = WorldFogExS.threadCell;
		ctl.destroy();
		cells.join(3000);
		assertFalse(cells.isAlive());
	}

	/**
	 * Reads the big-endian int at offset in the 12-byte entry of tile x/64.
	 */
	static int entry(byte[] time, int x, int offset) {
		int i = x / 64 * 12 + offset;
		return (time[i] & 0xff) << 24 | (time[i + 1] & 0xff) << 16 | (time[i + 2] & 0xff) << 8 | (time[i + 3] & 0xff);
	}

	/**
	 * Loads tile row y/64, using area file y/64/100, and tests bit x%8 of a 64 by 64 bit tile,
	 * with 512 bytes per tile and 8 per row of cells; for x = 64*10+13 and y = 64*5+2 this is byte
	 * 10*512+2*8+1, bit 5.
	 */
	static boolean visited(int x, int y) {
		byte[] area = new byte[720000];
		byte[] data = new byte[1843200];
		CGV.LoadAreaData(area, y / 64 / 100);
		CGV.LoadSys(data, y / 64, area);
		return (data[x / 64 * 512 + y % 64 * 8 + x % 64 / 8] & (1 << x % 8)) != 0;
	}
}
