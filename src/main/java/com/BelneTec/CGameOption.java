/*
 * Shows seven status rows stacked 60 apart and drives them from CGV.flagGame, which UpdateData
 * reads on every paint and whenever the panel is enabled. Row i appears once the flag reaches
 * i*100 and gains "OK" once the flag reaches the next hundred. At 800 the flag moves to 801 and a
 * 500-tick timer starts; when that timer runs out the flag becomes 10000 and every row is hidden.
 */
package com.BelneTec;

import android.graphics.Point;

public class CGameOption extends CUiBase
{
	CUiText[] aTxtFlag= new CUiText[7];
	CTimeHW ctimeOk= new CTimeHW(0,500); 
	public CGameOption()
	{
		for(int i=0; i<7; i++)
		{
			aTxtFlag[i]= new CUiText(40,-1,0);
			Add(aTxtFlag[i],100,60*i+180);
			aTxtFlag[i].SetEnable(false);
		}
		
		SetEnable(true);
	}
	public void OnMessage(Point pt,int message,int key,int ch)
	{
		super.OnMessage(pt, message, key, ch);
	}
	public void SetEnable(boolean isEnable)
	{
		if(isEnable)
			UpdateData();
		super.SetEnable(isEnable);
	}
	public void UpdateData()
	{
			if(CGV.flagGame>=10000)
			{
				if(aTxtFlag[0].m_isShow==false)
					return;
				for(int i=0; i<7; i++)
					aTxtFlag[i].SetEnable(false);
				return;
			}
			if(CGV.flagGame==801)
			{
				// Get is clamped at the count in mode 0, so this equals 500 once at least 500
				// ticks have passed since 800 was seen.
				if(ctimeOk.Get()==ctimeOk.GetSetTime())
				{
					CGV.SetFlagGame(10000);
					for(int i=0; i<7; i++)
						aTxtFlag[i].SetEnable(false);
					return;		
				}
			}
			if(CGV.flagGame==800)
			{
				ctimeOk.Set();
				CGV.SetFlagGame(801);
			}	

			for(int i=0; i<7; i++)
			{
				// For example, a flag of 250 enables rows 0, 1 and 2, since 0, 100 and 200 are at
				// most 250.
				if(CGV.flagGame>=i*100)
					aTxtFlag[i].SetEnable(true);
			}
			

			aTxtFlag[0].SetText((CGV.flagGame<100)?"Create.....":"Create.....OK");
			aTxtFlag[1].SetText((CGV.flagGame<200)?"IFilter....":"IFilter....OK"); ;
			aTxtFlag[2].SetText((CGV.flagGame<300)?"GoogleMap..":"GoogleMap..OK"); ;
			aTxtFlag[3].SetText((CGV.flagGame<400)?"LoadData...":"LoadData...OK"); ;
			aTxtFlag[4].SetText((CGV.flagGame<500)?"Receiver...":"Receiver...OK"); ;
			aTxtFlag[5].SetText((CGV.flagGame<600)?"Service....":"Service....OK"); ;
			aTxtFlag[6].SetText((CGV.flagGame<700)?"MatchAll...":"MatchAll...OK"); ;
	}
	public void OnPaint(Point pt)
	{
		UpdateData();
		super.OnPaint(pt);
	}
}
