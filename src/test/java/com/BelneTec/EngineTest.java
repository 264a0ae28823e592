/*
 * Exercises CGV's ui tree without an activity. It paints the loading list at each flagGame and
 * routes touch messages to buttons through OnMessage.
 */
package com.BelneTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	CGV gv;

	@Before
	public void setUp() {
		// Resources are set before any ui is built, since ImageHW.GetBmp decodes bitmaps from
		// CGV.res.
		CGV.res = AppRun.app().getResources();
		gv = new CGV();
		// Painting draws on CGV.cv, here a 480 by 800 bitmap.
		CGV.cv = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void loadingRowsAppearOneByOneAndAllHideAt10000() {
		CGameOption ui2 = new CGameOption();
		gv.Add(ui2, 0, CGV.hCM);
		// At flag 300, for example, rows 0 to 3 are shown and rows 0 to 2 end in OK.
		for (int flag = 0; flag <= 700; flag += 100) {
			CGV.flagGame = flag;
			gv.OnPaint(CGV.pt0);
			for (int i = 0; i < 7; i++) {
				assertEquals(i <= flag / 100, ui2.aTxtFlag[i].m_isShow);
				assertEquals(i < flag / 100, ui2.aTxtFlag[i].m_strText.endsWith("OK"));
			}
		}
		// The last row's text gives it a width above zero, so its area has been measured.
		assertTrue(ui2.aTxtFlag[6].GetWidth() > 0);
		CGV.flagGame = 10000;
		gv.OnPaint(CGV.pt0);
		for (int i = 0; i < 7; i++) {
			assertFalse(ui2.aTxtFlag[i].m_isShow);
		}
	}

	@Test
	public void downAndUpSwitchButton2AndADragIsReportedOnceWithItsDirection() {
		CUiButton2 btn2 = new CUiButton2(R.drawable.back1, R.drawable.back1);
		gv.Add(btn2, 0, 100);
		// Message 2 and then -1 at the same point must leave button2 off and drop the focus.
		gv.OnMessage(new Point(10, 110), 2, 0, 0);
		gv.OnMessage(new Point(10, 110), -1, 0, 0);
		assertFalse(btn2.IsBtnOn());
		assertEquals(null, CUiButton.g_btnFocus);

		CUiButton btn = new CUiButton(R.drawable.back1, R.drawable.back1, R.drawable.back1, false, false);
		btn.m_isCheckDownMove = true;
		gv.Add(btn, 0, 300);
		gv.OnMessage(new Point(100, 310), 2, 0, 0);
		gv.OnMessage(new Point(100, 340), 1, 0, 0);
		// The 30 px drag down is read once as 2; the second read gives 0.
		assertEquals(2, CGV.IsDownMove(btn));
		assertEquals(0, CGV.IsDownMove(btn));
	}
}
