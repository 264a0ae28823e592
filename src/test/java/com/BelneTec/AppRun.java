package com.BelneTec;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app in Robolectric as Android runs it: MainActivity created, started and resumed, its
 * window's root view drawn frame after frame, the main looper run in step with the clock, and the
 * recording service created and started when the app asks for it. The start command and the tests
 * go in through here.
 */
final class AppRun {
	static ActivityController<MainActivity> ctl;
	static Bitmap screen;
	static Canvas canvas;
	static int toasts;
	static List<Intent> services = new ArrayList<>();

	/** The positions and times that the recording service keeps from an earlier test are cleared. */
	static void reset() {
		for (double[] a : new double[][] {WorldFogExS.m_aLatSave, WorldFogExS.m_aLngSave, WorldFogExS.m_aLatSavePre, WorldFogExS.m_aLngSavePre}) {
			Arrays.fill(a, -999999999.0);
		}
		Arrays.fill(WorldFogExS.aIsGetNewData, false);
		Arrays.fill(WorldFogExS.m_alGpsUpdateTime, 0);
		WorldFogExS.m_lGpsUpdateTimeLast = 0;
		WorldFogExS.timeGetNewPosPre = 0;
		WorldFogExS.cntSaveUpdateLatLng = 0;
		WorldFogExS.nDateCheckPre = -1;
		WorldFogExS.isGetting = false;
		WorldFogExS.telMain = null;
		WorldFogExS.lmsMain = null;
		CGV.m_latPre = CGV.m_lngPre = -999999999;
		CGV.flagAreaFile = 0;
	}

	static LocationManager lm() {
		return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Gives the GPS and network providers a last known position and turns them on. */
	static void locate(double lat, double lng) {
		locate(LocationManager.GPS_PROVIDER, lat, lng);
		locate(LocationManager.NETWORK_PROVIDER, lat, lng);
	}

	static void locate(String provider, double lat, double lng) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm()).setProviderEnabled(provider, true);
		shadowOf(lm()).setLastKnownLocation(provider, location);
	}

	/** Mounts external storage and starts MainActivity; the worker of an earlier start is stopped. */
	static MainActivity start() {
		stop();
		reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		toasts = 0;
		services.clear();
		ctl = Robolectric.buildActivity(MainActivity.class).setup();
		return ctl.get();
	}

	static void stop() {
		if (ctl != null && ctl.get().thread0 != null) {
			ctl.get().flagMainLoop = -4;
			try {
				ctl.get().thread0.join(2000);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		ctl = null;
	}

	/** Draws frames until done holds; fails after ms milliseconds. */
	static void until(BooleanSupplier done, int ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out at flagGame " + CGV.flagGame);
			}
			frame();
		}
	}

	/**
	 * Runs the main looper's tasks of the next 30 ms one at a time. As on Android, a service that
	 * a task starts is created before the tasks that come after it.
	 */
	static void frame() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + 30;
		do {
			Intent intent;
			while ((intent = shadowOf(app()).getNextStartedService()) != null) {
				services.add(intent);
				// The controller's create() would first run the looper's waiting tasks.
				WorldFogExS service = Robolectric.buildService(WorldFogExS.class, intent).get();
				service.onCreate();
				service.onStartCommand(intent, 0, 1);
			}
			Duration next = main.getNextScheduledTaskTime();
			if (next.isZero() || next.toMillis() > end) {
				break;
			}
			main.runOneTask();
		} while (true);
		ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		View root = ctl.get().getWindow().getDecorView();
		screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		canvas = new Canvas(screen);
		root.draw(canvas);
		try {
			Thread.sleep(30);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs frames until loading has finished and the fog has been rebuilt for the camera. */
	static void untilFog() {
		until(() -> CGV.flagGame >= 10001 && !ctl.get().isReDraw, 20000);
	}

	static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
