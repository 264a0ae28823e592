/*
 * Builds a toggle from two buttons stacked at the same spot, with only one enabled at a time. A
 * press on the shown button, detected by CGV.IsMouseDown after the children have handled the
 * message, swaps which one is enabled. IsBtnOn reports whether the first button is active.
 */
package com.BelneTec;

import android.graphics.Point;

public class CUiButton2 extends CUiBase
{
		CUiButton m_aBtn[]= new CUiButton[2];
		public CUiButton2(int idButtonOn,int idButtonOff)
		{
			m_aBtn[0]= new CUiButton(idButtonOn,idButtonOn,idButtonOn,false,false);
			m_aBtn[1]= new CUiButton(idButtonOff,idButtonOff,idButtonOff,false,false);
			Add(m_aBtn[0], 0,0);
			Add(m_aBtn[1], 0,0);
			m_aBtn[1].SetEnable(false);
		}
		public void OnMessage(Point pt, int message,int key,int ch)
		{
			super.OnMessage(pt,message,key,ch);
			if(CGV.IsMouseDown(m_aBtn[0]))
				SetBtnOn(false);
			else if(CGV.IsMouseDown(m_aBtn[1]))
				SetBtnOn(true);
		}
		public boolean IsBtnOn(){return m_aBtn[0].m_isActive;};
		public void SetBtnOn(boolean isOn)
		{
			if(!isOn)
			{
				m_aBtn[1].SetEnable(true);
				m_aBtn[0].SetEnable(false);
			}
			else 
			{
				m_aBtn[0].SetEnable(true);
				m_aBtn[1].SetEnable(false);
			}
			   
		};
	};
