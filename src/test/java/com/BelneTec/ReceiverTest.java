/*
 * Checks that a boot broadcast makes WorldFogExR start WorldFogExS. A second boot must start
 * nothing once ActivityManager lists the service as running.
 */
package com.BelneTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {
	@Test
	public void bootStartsTheServiceOnlyWhenItIsNotRunning() {
		AppRun.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast to the receiver.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(WorldFogExS.class.getName(), shadowOf(AppRun.app()).getNextStartedService().getComponent().getClassName());

		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(AppRun.app(), WorldFogExS.class);
		// The running list now names the service, so isServiceRunning finds its class name and
		// skips the start.
		shadowOf((ActivityManager) AppRun.app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		AppRun.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(AppRun.app()).getNextStartedService());
	}
}
