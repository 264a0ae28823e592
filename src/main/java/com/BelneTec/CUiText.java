package com.BelneTec;

import android.graphics.Paint;
import android.graphics.Point;

public class CUiText extends CUiBase
{
	Paint m_pnt= new Paint();
	String m_strText= "";
	int m_size;
	/**
	 * align 0 left, 1 centre, 2 right of the position.
	 */
	public CUiText(int size,int color,int align)
	{
		m_size= size;
		m_pnt.setTextSize(size);
		m_pnt.setColor(color);
		m_pnt.setAntiAlias(true);
		m_pnt.setTextAlign(Paint.Align.values()[align]);
	}
	public void SetText(String strText)
	{
		if(!m_strText.equals(strText))
		{
			m_strText= strText;
			_CheckArea();
		}
	}
	public void _CheckArea()
	{
		// The area covers the text from its aligned left edge, one text size high.
		int w= (int)m_pnt.measureText(m_strText);
		int x= -w*m_pnt.getTextAlign().ordinal()/2;
		_m_rtArea.set(x,0,x+w,m_size);
		if(_m_uiParent!=null)
			_m_uiParent._CheckArea();
	}
	public void OnPaint(Point pt)
	{
		super.OnPaintPre();
		if(m_isShow)
			CGV.cv.drawText(m_strText, pt.x+m_ptPos.x, pt.y+m_ptPos.y-m_pnt.ascent(), m_pnt);
		super.OnPaint(pt);
	}
};
