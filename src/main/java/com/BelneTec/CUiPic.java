package com.BelneTec;

import android.graphics.Matrix;
import android.graphics.Point;

public class CUiPic extends CUiBase
{
	/**
	 * Design size to screen scale, set by the CGV constructor and used while the ui paints.
	 */
	static Matrix mtxScaled= new Matrix();
	public CUiPic(int idDrawable)
	{
		SetEffect(ImageHW.GetBmp(idDrawable));
	}
	public void OnPaint(Point pt)
	{
		super.OnPaintPre();
		if(m_isShow)
			if(m_bmpArea!=null)
				CGV.cv.drawBitmap(m_bmpArea, pt.x+m_ptPos.x, pt.y+m_ptPos.y, null);
		super.OnPaint(pt);
	}
};
