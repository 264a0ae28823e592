/*
 * Drives MainActivity through AppRun in Robolectric and checks what a user sees on start. The
 * tests cover where the network and GPS markers stand and where the camera goes, and which toast
 * reports a missing fix, provider, network or storage. They also check how an old single area file
 * is split into row files, and how pause, resume and back act on polling and the worker thread.
 * Each test ends with tearDown, so the next start begins without the last worker.
 */
package com.BelneTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
	@After
	public void tearDown() {
		// The worker thread would otherwise run on into the next test, which uses the same static
		// CGV and WorldFogExS state.
		AppRun.stop();
	}

	@Test
	public void markersStandAtTheFixesTheFirstFixCentresAndTheSavedPointCentresTheNextStart() {
		AppRun.locate(-6.19, 106.81);
		// The single-provider call replaces only the GPS fix, so the two markers get different
		// positions: network at -6.19, 106.81 and GPS at -6.2, 106.8.
		AppRun.locate(LocationManager.GPS_PROVIDER, -6.2, 106.8);
		MainActivity ac = AppRun.start();
		AppRun.until(() -> ac.markerGPSNow != null, 10000);
		assertEquals(-6.19, ac.markerNetNow.getPosition().latitude, 0);
		assertEquals(106.81, ac.markerNetNow.getPosition().longitude, 0);
		assertEquals(-6.2, ac.markerGPSNow.getPosition().latitude, 0);
		assertEquals(106.8, ac.markerGPSNow.getPosition().longitude, 0);
		// The camera is expected on the GPS fix, not the network one, at zoom 10.
		CameraPosition camera = CGV.map.getCameraPosition();
		assertEquals(-6.2, camera.target.latitude, 0);
		assertEquals(106.8, camera.target.longitude, 0);
		assertEquals(10, camera.zoom, 0);

		// With both providers off, the second start has no fix, so the camera can only come from
		// the point kept by the first run.
		shadowOf(AppRun.lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(AppRun.lm()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		AppRun.start();
		AppRun.until(() -> CGV.flagGame >= 300, 5000);
		camera = CGV.map.getCameraPosition();
		assertEquals(-6.2, camera.target.latitude, 1e-7);
		assertEquals(106.8, camera.target.longitude, 1e-7);
		assertEquals(10, camera.zoom, 0);
	}

	@Test
	public void messagesTellOfNoFixNoGpsNoNetworkAndNoStorage() {
		// The network provider is on, but this test has given no last known position, so the start
		// is expected to report "GPS failed~".
		shadowOf(AppRun.lm()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		AppRun.start();
		AppRun.until(() -> ShadowToast.showedToast("GPS failed~"), 10000);

		AppRun.locate(25.04, 121.56);
		// Both fixes exist but GPS is off, which should bring the GPS message instead.
		shadowOf(AppRun.lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		AppRun.start();
		AppRun.until(() -> ShadowToast.showedToast("Need GPS to update data"), 10000);

		shadowOf(AppRun.lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// GPS is back on and the active network is removed, for the network message.
		shadowOf((ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppRun.start();
		AppRun.until(() -> ShadowToast.showedToast("Need network to update map images"), 10000);

		AppRun.start();
		// Storage is removed only after start, because AppRun.start mounts it again.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AppRun.until(() -> ShadowToast.showedToast("Need to use SDCard"), 10000);
	}

	@Test
	public void theOldAreaFileIsSplitIntoRowFilesOnFirstLoad() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "WorldFogEx");
		dir.mkdirs();
		// The old file holds 18 rows of 720000 bytes, each 360000 two-byte cells; byte 1 of row 3
		// cell 7 is set to 4, and byte 0 of row 5 cell 9 is set to 1.
		byte[] old = new byte[12960000];
		old[(3 * 360000 + 7) * 2 + 1] = 4;
		old[(5 * 360000 + 9) * 2] = 1;
		try (FileOutputStream os = new FileOutputStream(new File(dir, "area.w"))) {
			os.write(old);
		}
		AppRun.start();
		AppRun.until(() -> CGV.flagGame >= 400, 5000);
		assertFalse(new File(dir, "area.w").exists());
		// Row 0 of the old file is all zero, and no area0.w is expected after the split.
		assertFalse(new File(dir, "area0.w").exists());
		// Each set byte lands at the same offset in its row array, cell times 2 plus the byte, and
		// no value moves to another row or cell.
		assertEquals(4, MainActivity.m_aab_area[3][7 * 2 + 1]);
		assertEquals(0, MainActivity.m_aab_area[3][9 * 2]);
		assertEquals(1, MainActivity.m_aab_area[5][9 * 2]);
		assertEquals(0, MainActivity.m_aab_area[5][7 * 2 + 1]);

		// Row 5 can't be saved: area.w stays for the next start, which keeps row 3's newer counts.
		try (FileOutputStream os = new FileOutputStream(new File(dir, "area.w"))) {
			os.write(old);
		}
		byte[] row = new byte[720000];
		row[7 * 2 + 1] = 9;
		// Row 3 is saved with a newer value, 9, at the byte that holds 4 in the old file.
		CGV.SaveAreaData(row, 3);
		new File(dir, "area5.w").delete();
		// area5.w becomes a link into a directory that does not exist, so writing row 5 fails.
		Files.createSymbolicLink(new File(dir, "area5.w").toPath(), new File(dir, "none/area5.w").toPath());
		// Clearing flagAreaFile makes the next load try the split again.
		CGV.flagAreaFile = 0;
		CGV.LoadAreaData(row, 0);
		assertTrue(new File(dir, "area.w").exists());
		CGV.LoadAreaData(row, 3);
		assertEquals(9, row[7 * 2 + 1]);
	}

	@Test
	public void pauseTellsTheServiceResumePollsAgainAndBackFinishes() throws Exception {
		AppRun.locate(25.04, 121.56);
		MainActivity ac = AppRun.start();
		AppRun.until(() -> CGV.flagGame >= 10001 && ac.markerGPSNow != null, 10000);
		AppRun.ctl.pause();
		// While paused, the service's GPS timer is expected to read from 10000 to 10999.
		int run = WorldFogExS.ctimeGetGps.Get();
		assertTrue(run >= 10000 && run < 11000);

		AppRun.locate(LocationManager.GPS_PROVIDER, 25.05, 121.57);
		// Eleven seconds pass on the main looper while paused, yet the marker must stay at the old
		// fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(25.04, ac.markerGPSNow.getPosition().latitude, 0);
		// Resuming and one idle are enough to move the marker to the new fix.
		AppRun.ctl.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(25.05, ac.markerGPSNow.getPosition().latitude, 0);

		ac.onBackPressed();
		assertTrue(ac.isFinishing());
		// Back finishes the activity, and its worker thread is expected to end within one second.
		ac.thread0.join(1000);
		assertFalse(ac.thread0.isAlive());
	}
}
