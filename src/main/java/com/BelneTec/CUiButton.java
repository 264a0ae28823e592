/*
 * Buttons hold normal, flash and disabled bitmaps indexed by m_flag, which OnMessage sets from
 * message codes. In SetFlag, a change from 0 to 1 claims the shared g_btnFocus, records the press
 * point from CGV.msgPt, may start the shared flash timer and plays the click sound. Returning to 0
 * releases g_btnFocus. The static fields are shared by every button.
 */
package com.BelneTec;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CUiButton extends CUiBase 
{
	static Point g_ptBtnDown=  new Point(-1,-1);
	static CUiButton g_btnFocus=null;
	static CTimeHW _m_ctimeFlash= new CTimeHW(0,500);
	static boolean _m_isDownFlashOn= false;
	boolean m_isGrap= false;
	int m_flag;
	Bitmap[] m_aBmp= new Bitmap[3];
	boolean m_isAutoChange=false;
	int m_idSoundClick=-1;
	boolean m_isDownFlash=false;
	boolean m_isCheckDownMove=false;
	public CUiButton(int id_drawable,int idMouseFlash,int idDisable,boolean isAutoChange,boolean isDownFlash)
	{
		m_aBmp[0]=ImageHW.GetBmp(id_drawable);
		m_aBmp[1]= ImageHW.GetBmp(idMouseFlash);
		m_aBmp[2]= ImageHW.GetBmp(idDisable);
		m_flag=0;
		m_isAutoChange= isAutoChange;
		// The first non-null bitmap sets the button's area.
		for(int i=0; i<3; i++)
		if(m_aBmp[i]!=null)
		{
			SetEffect(m_aBmp[i]);
			break;
		}
			
		SetGrap(false);
		SetDownFlash(isDownFlash);

	}
	public void SetDownFlash(boolean isDownFlash)
	{
		m_isDownFlash= isDownFlash;
	}
	public void SetGrap(boolean isGrap)
	{
		m_isGrap= isGrap;
	}

	public void  OnPaint(Point pt)
	{
		super.OnPaintPre();
		if(m_isShow)
			if(m_aBmp[m_flag]!=null)
			{
				if(m_isDownFlash && g_btnFocus==this)
				{
					// With the 500 timer: Get 120 gives 600/501=1, the normal image; Get 250 gives
					// 1250/501=2, the flash image. Once Get is clamped at 500, 2500/501=4 keeps
					// the flash image.
					int flag= _m_ctimeFlash.Get()*5/(_m_ctimeFlash.GetSetTime()+1)%2;
					
					if(flag==0 && m_aBmp[1]!=null)
						CGV.cv.drawBitmap(m_aBmp[1], pt.x+m_ptPos.x, pt.y+m_ptPos.y, null);
					else
						if(m_aBmp[0]!=null)
							CGV.cv.drawBitmap(m_aBmp[0], pt.x+m_ptPos.x, pt.y+m_ptPos.y, null);
				}
				else
					CGV.cv.drawBitmap(m_aBmp[m_flag], pt.x+m_ptPos.x, pt.y+m_ptPos.y, null);
			}
		super.OnPaint(pt);
	}
	public void OnMessage(Point pt, int message,int key,int ch)
	{
		super.OnMessage(pt,message,key,ch);
		if(message==6)
			return;
		int flag=m_flag;
		// State 2 sticks: once a button is in it, messages no longer change m_flag.
		if(flag!=2)
		switch(message)
		{
		// Message 2 gives state 2 only for auto-change buttons without down flash, and 1
		// otherwise. Message 1 keeps the current state, and any other message, including -1,
		// resets it to 0.
		case 2:
			if(m_isDownFlash)
				flag=1;
			else
			if(m_isAutoChange)
				flag=2;
			else
				flag=1;
			break;
		case 1:
			break;
		default:
			flag= 0;
		}	
		SetFlag(flag);
	}
	public void SetFlag(int flag)
	{
		if(m_flag!=flag)
		{
			if(m_flag==0 && flag==1)
			{
				if(g_btnFocus==null)
				{
					g_btnFocus=this;
					g_ptBtnDown.x= CGV.msgPt.x;
					g_ptBtnDown.y= CGV.msgPt.y;
				}
				if(m_isDownFlash && !_m_isDownFlashOn)
				{
					_m_ctimeFlash.Set();
					_m_isDownFlashOn=true;
				}
				SoundHW.Play(m_idSoundClick);
			}
			m_flag=flag;
			if(g_btnFocus==this && flag==0)
				g_btnFocus=null;
		}
	}
};
