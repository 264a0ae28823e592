/*
 * Starts the app at a fix and checks that the loading list shows all seven rows marked OK by
 * flagGame 801, and hides them all once flagGame reaches 10000. It then checks that the map flag
 * is set, that the first started service is WorldFogExS and that CGV.wfr is registered.
 */
package com.BelneTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@After
	public void tearDown() {
		AppRun.stop();
	}

	@Test
	public void startReadsEveryLoadingRowThenHidesThemWithMapAndService() {
		AppRun.locate(25.0330, 121.5654);
		MainActivity ac = AppRun.start();
		// By 801 every row has been read, so each must show its name followed by OK.
		AppRun.until(() -> CGV.flagGame >= 801, 15000);
		String[] rows = {"Create.....OK", "IFilter....OK", "GoogleMap..OK", "LoadData...OK", "Receiver...OK", "Service....OK", "MatchAll...OK"};
		for (int i = 0; i < 7; i++) {
			assertEquals(rows[i], ac.vt0.ui2.aTxtFlag[i].m_strText);
			assertTrue(ac.vt0.ui2.aTxtFlag[i].m_isShow);
		}
		AppRun.until(() -> CGV.flagGame >= 10000, 5000);
		AppRun.frame();
		for (int i = 0; i < 7; i++) {
			assertFalse(ac.vt0.ui2.aTxtFlag[i].m_isShow);
		}
		assertEquals(1, CGV.flagGoogleMap);
		assertEquals(WorldFogExS.class.getName(), AppRun.services.get(0).getComponent().getClassName());
		assertTrue(shadowOf(AppRun.app()).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver == CGV.wfr));
	}
}
