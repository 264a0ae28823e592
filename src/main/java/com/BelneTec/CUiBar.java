/*
 * Draws a frame bitmap, then a child bar bitmap cropped from the left to m_lenBar thousandths of
 * its width. The child stays hidden so the base paint does not also draw it whole.
 */
package com.BelneTec;

import android.graphics.Point;
import android.graphics.Rect;

public class CUiBar extends CUiPic
{
	CUiPic m_picBar= null;
	Rect m_rtSrc= new Rect(0,0,0,0);
	Rect m_rtDst= new Rect(0,0,0,0);
	int m_lenBar= 1000;
	public CUiBar(int idFrame,int idBar,int xBar,int yBar)
	{
		super(idFrame);
		m_picBar= new CUiPic(idBar);
		Add(m_picBar, xBar,yBar);
		m_rtSrc.bottom= m_picBar.GetHeight();
		m_picBar.m_isShow= false;
	}
	public void OnPaint(Point pt)
	{
		// This runs the delayed-enable check now and clears m_isNeedOnPaintPre, so the call inside
		// super.OnPaint does nothing this pass.
		super.OnPaintPre();
		if(m_isShow)
		{
			if(m_bmpArea!=null)
					CGV.cv.drawBitmap(m_bmpArea, pt.x+m_ptPos.x, pt.y+m_ptPos.y, null);
			
			// With a bar 200 wide and a length of 250, the source right edge is 50.
			m_rtSrc.right= m_picBar.GetWidth()*m_lenBar/1000;
			m_rtDst.left=  pt.x+m_ptPos.x+m_picBar.m_ptPos.x;
			m_rtDst.top=  pt.y+m_ptPos.y+m_picBar.m_ptPos.y;
			m_rtDst.right= m_rtDst.left+m_rtSrc.right;
			m_rtDst.bottom= m_rtDst.top+m_picBar.GetHeight();
			if(m_picBar.m_bmpArea!=null)
					CGV.cv.drawBitmap(m_picBar.m_bmpArea, m_rtSrc, m_rtDst, null);
		}
		super.OnPaint(pt);
	}
	public void SetLen(int lenBar)
	{
		// Only values above 1000 are clamped.
		if(lenBar>1000)
			lenBar= 1000;
		if(m_lenBar!=lenBar)
		{
			m_lenBar= lenBar;
		}
	}
}
